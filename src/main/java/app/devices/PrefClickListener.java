/*
 * Reacts to clicks on the main page entries, using the index that MainPrefsFragment gave each
 * listener. Indexes 0 to 4 switch the view model to a settings page, and any other index starts
 * the ad-free purchase. Everything goes through the fragment it was built with, so nothing happens
 * when that fragment has no view model or activity.
 */
package app.devices;

import androidx.preference.Preference;

import app.billing.BillingManager;
import app.core.PageId;
import app.gps.LicenceModel;

import com.android.billingclient.api.ProductDetails;

import de.eltarix.gpsconnector.prefs.model.PrefsActivity;
import de.eltarix.lib.mvvm.model.TabActivityViewModel;

import java.util.Iterator;

public final class PrefClickListener implements PreferenceClickAction {
    public final int index;
    public final MainPrefsFragment fragment;

    public PrefClickListener(MainPrefsFragment mainPrefsFragment, int i) {
        this.index = i;
        this.fragment = mainPrefsFragment;
    }

    @Override
    public final void e(Preference preference) {
        // The page number is always index plus one, so index 0 opens page 1 and index 4 opens page
        // 5. A missing view model makes the click do nothing.
        switch (this.index) {
            case 0:
                MainPrefsFragment mainPrefsFragment = this.fragment;
                TabActivityViewModel vm = mainPrefsFragment.getPrefsViewModel();
                if (vm == null) return;
                PageId tabId = PageId.Main;
                vm.switchToPage(1);
                return;

            case 1:
                MainPrefsFragment mainPrefsFragment2 = this.fragment;
                TabActivityViewModel vm2 = mainPrefsFragment2.getPrefsViewModel();
                if (vm2 == null) return;
                PageId tabId2 = PageId.Main;
                vm2.switchToPage(2);
                return;

            case 2:
                MainPrefsFragment mainPrefsFragment3 = this.fragment;
                TabActivityViewModel vm3 = mainPrefsFragment3.getPrefsViewModel();
                if (vm3 == null) return;
                PageId tabId3 = PageId.Main;
                vm3.switchToPage(3);
                return;

            case 3:
                MainPrefsFragment mainPrefsFragment4 = this.fragment;
                TabActivityViewModel vm4 = mainPrefsFragment4.getPrefsViewModel();
                if (vm4 == null) return;
                PageId tabId4 = PageId.Main;
                vm4.switchToPage(4);
                return;

            case 4:
                MainPrefsFragment mainPrefsFragment5 = this.fragment;
                TabActivityViewModel vm5 = mainPrefsFragment5.getPrefsViewModel();
                if (vm5 == null) return;
                PageId tabId5 = PageId.Main;
                vm5.switchToPage(5);
                return;

            default:
                // Looks for the first product whose id is "ad_free". The purchase starts only when
                // the user is not already ad free and that product has been loaded; otherwise the
                // click does nothing.
                PrefsActivity prefsActivity = this.fragment.getPrefsActivity();
                if (prefsActivity != null) {
                    LicenceModel model = prefsActivity.appState;
                    Iterator it = model.skus.iterator();
                    ProductDetails adFreeSku = null;
                    while (it.hasNext()) {
                        ProductDetails sku = (ProductDetails) it.next();
                        if ("ad_free".equals(sku.getProductId())) {
                            adFreeSku = sku;
                            break;
                        }
                    }
                    if (!model.adFree && adFreeSku != null) {
                        // The billing manager is created on first use and kept in the activity, so
                        // later clicks reuse the same instance.
                        if (prefsActivity.listener == null) {
                            prefsActivity.listener = new BillingManager();
                        }
                        BillingManager billingManager = prefsActivity.listener;
                        if (billingManager != null) {
                            billingManager.startPurchase(prefsActivity, adFreeSku, null);
                        }
                    }
                }
        }

    }
}
