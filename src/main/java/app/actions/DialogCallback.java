package app.actions;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import de.eltarix.lib.tracelog.Logger;

/**
 * Button of the notice that the boot autostart needs the permission to draw over other apps
 * (status screen: kind 2, system settings page: kind 1): opens the system page where the user
 * grants it to this app.
 */
public final class DialogCallback implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final int kind;

    public DialogCallback(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName())));
        } catch (Exception e) {
            Logger.INSTANCE.ex(e);
        }
    }
}
