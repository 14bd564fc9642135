package app.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.preference.Preference;

import app.billing2.PurchaseUpdateListener;
import app.gps.AppModelHolder;
import app.gps.LicenceModel;

import de.eltarix.gpsconnector.R;
import de.eltarix.gpsconnector.prefs.model.PrefsActivity;
import de.eltarix.gpsconnector.status.model.StatusActivity;
import de.eltarix.launch.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ad-free item of the main settings page. */
@RunWith(RobolectricTestRunner.class)
public class MainPrefsFragmentTest {
    private final LicenceModel model = AppModelHolder.getAppModel();
    private PrefsActivity activity;

    /** Opens the settings once the store's products are known; returns the main page's ad-free item. */
    private Preference adFreeItem() throws Exception {
        activity = Launcher.startActivity(RuntimeEnvironment.getApplication(), PrefsActivity.class).get();
        LicenceDialogsTest.await(() -> model.skus.size() == 4);
        MainPrefsFragment page = (MainPrefsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.viewPagerPrefs);
        return page.findPreference("pref_obj_ad_free");
    }

    @Test
    public void adFreeItemHiddenWhileBannersShow() throws Exception {
        Launcher.startActivity(RuntimeEnvironment.getApplication(), StatusActivity.class);
        LicenceDialogsTest.await(() -> model.bannerEnabled);

        assertFalse(adFreeItem().isVisible());
    }

    @Test
    public void adFreePurchaseEndsUnpaidAndAdsStay() throws Exception {
        model.adFree = false; // the store check found no purchase; no banners (consent not gathered)
        Preference adFree = adFreeItem();
        assertTrue(adFree.isEnabled());
        assertEquals(activity.getString(R.string.ad_free_offer), adFree.getSummary());

        adFree.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The store's purchase flow ran for it and ended without payment.
        assertTrue(activity.listener.billingClient.getPurchasesUpdatedListener() instanceof PurchaseUpdateListener);
        assertFalse(model.adFree);
    }
}
