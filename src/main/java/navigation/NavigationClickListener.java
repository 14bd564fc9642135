package navigation;

import android.view.View;

import de.eltarix.lib.base.activity.IfcFragmentActivity;

/**
 * Click on a toolbar's navigation icon (kind 3, the settings screen): goes back one page, and
 * from the first page closes the screen (switchToPreviousPage).
 */
public final class NavigationClickListener implements View.OnClickListener {
    public final IfcFragmentActivity activity;
    public final int kind;

    public NavigationClickListener(IfcFragmentActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        activity.switchToPreviousPage();
    }
}
