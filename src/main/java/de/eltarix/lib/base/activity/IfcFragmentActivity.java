/*
 * Contract for a paged activity: show a start page, switch by menu item id or back, and expose its
 * tab view model.
 */
package de.eltarix.lib.base.activity;

import android.os.Bundle;

import de.eltarix.lib.mvvm.model.TabActivityViewModel;

public interface IfcFragmentActivity {
    TabActivityViewModel getTabActivityViewModel();

    int showStartPage(Bundle savedInstanceState);

    boolean switchToPage(int menuItemId);

    boolean switchToPreviousPage();
}
