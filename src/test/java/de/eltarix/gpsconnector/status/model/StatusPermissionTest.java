/*
 * Checks two start-up paths of the status activity. Without location permission, it requests fine
 * location and starts MainSvc only once the grant result arrives. With the boot start setting on,
 * it shows an overlay permission notice whose positive button opens the system overlay settings
 * for this package.
 */
package de.eltarix.gpsconnector.status.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import app.gps.AppModelHolder;

import de.eltarix.gpsconnector.R;
import de.eltarix.gpsconnector.main.MainSvc;
import de.eltarix.launch.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StatusPermissionTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void serviceStartsOnceLocationIsGranted() {
        // Built directly through Robolectric rather than Launcher, with no permission granted, so
        // no service may start yet.
        StatusActivity activity = Robolectric.buildActivity(StatusActivity.class).setup().get();
        assertNull(shadowOf(app).getNextStartedService());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);

        // The permission is granted in the shadow app as well as reported in the result array, so
        // a later permission check and the result agree.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(MainSvc.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void autostartExplainsAndOpensOverlayPermission() throws Exception {
        // commit writes the setting synchronously, and load copies it into the shared app model
        // before the activity starts, so boot start is already on when the activity starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_obj_bootup_start", true).commit();
        AppModelHolder.getAppModel().unitNames.load(app);
        StatusActivity activity = Launcher.startActivity(app, StatusActivity.class).get();
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.msg_overlay_permission), ((TextView) notice.findViewById(android.R.id.message)).getText().toString());

        // The intent's data must be this app's package: URI, so the settings screen opens for this
        // app.
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }
}
