package de.eltarix.lib.mvvm.model;

import de.eltarix.lib.mvvm.binding.livedata.LiveDataField;
import de.eltarix.lib.tracelog.Logger;

/**
 * A reusable ModelView class for a single Screen with several fragment tab-pages and a simple page switch logic.
 * It holds the current page index within a LiveDataField.
 */
public class TabActivityViewModel extends BaseViewModel {

    // Global state LiveFields -------------------------------------------------------------------
    // Current page: index of the active page (PageIndex starting with 0)
    private final LiveDataField<Integer> currentPage = new LiveDataField<>();

    /**
     * Switch to the new page if its a new one.
     * @param newPage   The new page to switch to.
     * @return true  if the page was really changed
     */
    public boolean switchToPage(final int newPage) {
        Logger.INSTANCE.d("newPage=" + newPage + "  current=" + this.currentPage.getValue());
        boolean result = false;
        Integer currIdx = this.currentPage.getValue();
        // While no page is set, any index counts as a change, so the first switch always stores
        // the value and returns true.
        if (currIdx == null || currIdx != newPage) {
            this.currentPage.setValue(newPage);
            result = true;
        }
        return result;
    }

    /**
     * Go back a page if not already at starting page.
     * @return  True if not already at the starting page, false if so.
     */
    public boolean switchToPreviousPage() {
        Logger.INSTANCE.d("current=" + this.currentPage.getValue());
        Integer currIdx = currentPage.getValue();
        // No page set counts as page 0, which gives -1 here and changes nothing. Example: page 3
        // goes to page 2.
        final int newPage = (currIdx == null ? 0 : currIdx) - 1;
        boolean result = false;

        // Page 0 is the first page, and going below it returns false.
        if (newPage >= 0) {
            this.switchToPage(newPage);
            result = true;
        }
        return result;
    }

    /**
     * Exposes the page change mechanism for lambda handlers and outside navigation.
     */
    public final LiveDataField<Integer> getCurrentPage() { return (currentPage);  }
}
