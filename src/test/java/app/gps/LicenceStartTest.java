/*
 * Robolectric tests of start-up when the licence check refuses. They launch the status screen
 * through Launcher and poll the main looper until the activity's LicenceModel reports that ads
 * were requested and that either the banner is on or the device is a TV. Then they read flags from
 * that model and from the views. One test switches the UI mode to television before launching, so
 * start-up takes the TV branch, where no ads manager exists and the privacy options entry is
 * hidden.
 */
package app.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;

import app.gnss.ui.TachoFragment;

import com.google.android.material.navigation.NavigationView;

import de.eltarix.gpsconnector.R;
import de.eltarix.gpsconnector.status.model.StatusActivity;
import de.eltarix.launch.Launcher;
import de.eltarix.lib.core.lic.Licence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start with the refusing licence service: licence, billing check and ads. */
@RunWith(RobolectricTestRunner.class)
public class LicenceStartTest {

    /** Starts the status screen and lets the licence task, the store check and (except on TV) the consent request run. */
    private static StatusActivity start() throws Exception {
        StatusActivity activity = Launcher.startActivity(RuntimeEnvironment.getApplication(), StatusActivity.class).get();
        LicenceModel model = activity.appState;
        // At most 200 rounds of idling plus a 25 ms sleep, about five seconds of wall time. The
        // sleep lets work on other threads finish. On a TV the banner flag stays off, so isTv
        // alone must be able to end the wait.
        for (int i = 0; i < 200 && !(model.adsRequested && (model.bannerEnabled || model.isTv)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // One more idle runs whatever the last steps posted to the main looper before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void refusedLicenceLeavesFeaturesLockedAndAdsOn() throws Exception {
        StatusActivity activity = start();
        LicenceModel model = activity.appState;
        // The fragment in fragment_container is expected to be the TachoFragment, and its binding
        // holds the banner view.
        TachoFragment tacho = (TachoFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals(View.VISIBLE, tacho.getTachoBinding().adView.getVisibility());
        assertTrue(model.adsRequested);
        assertFalse(model.adFree);
        assertTrue(model.bannerEnabled);
        // Anything as the feature means that no licence or purchased SKU of any kind is present.
        assertFalse(model.isFullOrSku(Licence.SkuFeature.Anything));
        assertFalse(model.isDemoMode());
    }

    @Test
    public void tvShowsNoAdsAndNoPrivacyOptions() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The mode must be set before start(), because the activity reads it while it starts.
        shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        StatusActivity activity = start();
        assertTrue(activity.appState.isTv);
        assertFalse(activity.appState.bannerEnabled);
        assertNull(activity.appState.adsManager);
        assertFalse(((NavigationView) activity.binding.third).getMenu().findItem(R.id.nav_options).isVisible());
    }
}
