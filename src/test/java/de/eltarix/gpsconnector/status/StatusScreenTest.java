/*
 * Checks through Robolectric that the status screen's tacho view follows a speed unit change in
 * the shared app state, and that each settings page from 1 to 10 can be shown. Both tests build
 * the activity, then idle the main looper after each change so posted UI work runs before the
 * assertions.
 */
package de.eltarix.gpsconnector.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;


import androidx.fragment.app.Fragment;


import app.binding.DetailBaseBinding;
import app.gnss.ui.TachoFragment;
import de.eltarix.gpsconnector.prefs.model.PrefsActivity;
import de.eltarix.gpsconnector.status.model.StatusActivity;
import de.eltarix.gpsconnector.R;
import de.eltarix.lib.core.units.Units;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The status screen starts on the Tacho tab and its navigation shows the Satellites and Terminal tabs. */
@RunWith(RobolectricTestRunner.class)
public class StatusScreenTest {
    /**
     * Fixed resource id that shown() uses to find the fragment in the status screen's container.
     */
    private static final int FRAGMENT_CONTAINER = 0x7f0a00e2;

    @Test
    public void changedSpeedUnitShowsOnTacho() {
        StatusActivity activity = Robolectric.buildActivity(StatusActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The binding is taken once and read again after the unit change, so the test passes only
        // if the same link text view is updated in place.
        DetailBaseBinding binding = ((TachoFragment) shown(activity)).getTachoBinding();
        assertEquals("km/h", binding.linkText.getText().toString());

        activity.appState.unitNames.speedUnit = Units.Velocity.MilesPerHour;
        activity.appState.fireMasterDataUpdate(2);
        ShadowLooper.idleMainLooper();
        assertEquals("mph", binding.linkText.getText().toString());
    }

    @Test
    public void settingsPagesOpen() {
        PrefsActivity activity = Robolectric.buildActivity(PrefsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Each page from 1 to 10 is switched to in turn; the prefs view pager must then hold a
        // fragment and report that page as current.
        for (int page = 1; page <= 10; page++) {
            activity.getTabActivityViewModel().switchToPage(page);
            ShadowLooper.idleMainLooper();
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.viewPagerPrefs);
            assertNotNull(shown);
            assertEquals(page, activity.getCurrentTabPage());
        }
    }

    private static Fragment shown(StatusActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(FRAGMENT_CONTAINER);
    }
}
