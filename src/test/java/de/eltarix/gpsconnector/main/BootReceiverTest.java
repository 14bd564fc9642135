/*
 * Checks the boot receiver. It stores the autostart preference, calls onReceive directly with a
 * boot-completed intent and reads which activity, if any, the application was asked to start.
 */
package de.eltarix.gpsconnector.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.preference.PreferenceManager;

import de.eltarix.gpsconnector.status.model.StatusActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent bootWithAutostart(boolean autostart) {
        // commit() writes synchronously, so the receiver called on the next line reads the new
        // value.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_obj_bootup_start", autostart).commit();
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // getNextStartedActivity removes the intent it returns, so each call sees only the start
        // caused by its own boot. Null means nothing was started.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void bootStartsStatusScreenOnlyWithAutostart() {
        assertNull(bootWithAutostart(false));
        Intent started = bootWithAutostart(true);
        assertEquals(StatusActivity.class.getName(), started.getComponent().getClassName());
    }
}
