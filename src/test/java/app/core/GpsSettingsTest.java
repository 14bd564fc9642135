/*
 * Checks that GpsSettings.load raises stored delays below their minimum: a shutdown value of 10 is
 * read as 30 and a reconnect value of 2 as 5.
 */
package app.core;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GpsSettingsTest {

    @Test
    public void shutdownAndReconnectDelaysAreRaisedToTheirMinimum() {
        Application app = RuntimeEnvironment.getApplication();
        // The values are stored as strings, and commit writes them synchronously, so load on the
        // next lines already sees both.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_obj_shutdown_missing", "10").putString("pref_lvw_auto_reconnect", "2").commit();
        GpsSettings settings = new GpsSettings();
        settings.load(app);
        assertEquals(30, settings.shutdownMissing);
        assertEquals(5, settings.reconnectDelay);
    }
}
