package de.eltarix.gpsconnector.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.Menu;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.binding.DetailBaseBinding;
import app.gnss.ui.SatelliteFragment;
import app.gnss.ui.TachoFragment;
import app.gnss.ui.TerminalFragment;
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
    private static final int FRAGMENT_CONTAINER = 0x7f0a00e2;
    private static final int TAB_SATS = 0x7f0a014f;
    private static final int TAB_TERMINAL = 0x7f0a0152;

    @Test
    public void tabsSwitchPages() {
        StatusActivity activity = Robolectric.buildActivity(StatusActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(activity) instanceof TachoFragment);

        BottomNavigationView nav = activity.findViewById(R.id.bottom_navigation);
        Menu menu = nav.getMenu();
        assertEquals(3, menu.size());
        nav.setSelectedItemId(TAB_SATS);
        ShadowLooper.idleMainLooper();
        assertTrue(shown(activity) instanceof SatelliteFragment);
        nav.setSelectedItemId(TAB_TERMINAL);
        ShadowLooper.idleMainLooper();
        assertTrue(shown(activity) instanceof TerminalFragment);
    }

    @Test
    public void changedSpeedUnitShowsOnTacho() {
        StatusActivity activity = Robolectric.buildActivity(StatusActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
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
