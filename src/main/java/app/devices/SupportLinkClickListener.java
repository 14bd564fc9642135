/*
 * Handles clicks on the support page. Index 0 opens the system developer settings, and any other
 * index opens a forum topic chosen by the device locale's country. Each launch failure is logged;
 * only a failure of the developer settings also shows a toast to the user.
 */
package app.devices;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import de.eltarix.gpsconnector.R;
import de.eltarix.lib.tracelog.Logger;

import java.util.Locale;


public final class SupportLinkClickListener implements PreferenceClickAction {
    public final int index;
    public final PrefPageFragment fragment;

    public SupportLinkClickListener(PrefPageFragment supportFragment, int i) {
        this.index = i;
        this.fragment = supportFragment;
    }

    @Override
    public final void e(Preference preference) {
        switch (this.index) {
            case 0:
                // Starting the settings screen can fail, for example when no activity handles the
                // action. The failure is logged, and a toast is shown if the fragment is still
                // attached.
                try {
                    Intent intent = new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.fragment.startActivity(intent);
                    break;
                } catch (Exception e) {
                    Logger.INSTANCE.ex(e);
                    FragmentActivity activity = this.fragment.getActivity();
                    if (activity != null) {
                        String string = this.fragment.getString(R.string.other_no_intent);
                        Toast.makeText(activity, string, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            default:
                // The link is the forum base address plus "/viewtopic.php?" plus the topic query.
                // For example, country "DE" gives ...viewtopic.php?f=2&t=16, and any other
                // country, including an empty one, keeps f=3&t=17.
                String url = this.fragment.getString(R.string.url_forum) + "/viewtopic.php?";
                // Upper-casing with Locale.ROOT keeps the comparison independent of the device's
                // own casing rules.
                String uc_country = Locale.getDefault().getCountry().toUpperCase(Locale.ROOT);
                String start = "f=3&t=17";
                // German-speaking countries get the German forum topic
                switch (uc_country) {
                    case "AT":
                    case "CH":
                    case "DE":
                    case "LI":
                        start = "f=2&t=16";
                        break;
                }
                // A failure here is only logged; unlike index 0, no toast is shown.
                try {
                    this.fragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url + start)));
                } catch (Exception e) {
                    Logger.INSTANCE.ex(e);
                }
        }
    }
}
