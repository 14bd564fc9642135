/*
 * Starts the status screen after the device finishes booting, but only when the start-at-boot
 * setting is on. onReceive filters for the boot-completed action and calls startIfBootEnabled.
 * That method reads the default shared preferences and launches StatusActivity.
 */
package de.eltarix.gpsconnector.main;

import app.core.ChipVendor;
import app.core.ConnectionType;
import app.core.TimeFormat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.preference.PreferenceManager;

import de.eltarix.gpsconnector.status.model.StatusActivity;
import de.eltarix.lib.core.coord.Angle;
import de.eltarix.lib.core.mock.MockProvider;
import de.eltarix.lib.core.units.Units;
import de.eltarix.lib.tracelog.Logger;
import de.eltarix.lib.tracelog.TraceLog;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class BootReceiver extends BroadcastReceiver {
    public static void startIfBootEnabled(Context context) {
        // Reference the settings lists and enum types before the preferences are read
        CollectionsKt.arrayListOf(new String[]{"", "", "", "", "", "", ""});
        CollectionsKt.arrayListOf(new String[]{"", "", "", "", "", "", ""});
        ConnectionType connectionType = ConnectionType.Unknown;
        ChipVendor chipVendor = ChipVendor.Unknown;
        Angle.FmtUnit unit = Angle.FmtUnit.Degree;
        Units.Velocity velocity = Units.Velocity.MeterPerSec;
        Units.Length length = Units.Length.Meter;
        MockProvider.MockAltitude altitude = MockProvider.MockAltitude.Orthometric;
        TimeFormat timeFormat = TimeFormat.HMS24;
        Intrinsics.checkNotNullParameter(context, "appCtx");
        // The setting defaults to false, so nothing starts until it has been stored as true.
        boolean result = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_obj_bootup_start", false);
        if(result) {
            Logger.INSTANCE.fbd("boot completed - start app");
            Intent intent = new Intent(context, StatusActivity.class);
            // The context passed in is not an activity, and starting an activity from such a
            // context needs FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "appCtx");
        Intrinsics.checkNotNullParameter(intent, "intent");

        Logger logger = Logger.INSTANCE;
        // Logging is raised to Debug while the broadcast is handled; the previous level is kept
        // here and put back at the end.
        TraceLog.LogLevel origLevel = logger.setLogLevel(TraceLog.LogLevel.Debug);
        logger.d("boot-rcv: " + intent);

        try {
            String s = intent.getAction();
            // Any other action reaching this receiver is only logged.
            if(Intrinsics.areEqual(s, Intent.ACTION_BOOT_COMPLETED)) {
                startIfBootEnabled(context);
            }
        } catch(Exception e) {
            Logger.INSTANCE.ex(e);
        }
        Logger.INSTANCE.setLogLevel(origLevel);
    }
}
