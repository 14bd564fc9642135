/*
 * Shows the TCP/IP connection preferences. Their one managed row reports the licence state of the
 * TCP/IP reader feature and, when clicked, opens a SkuCallback of kind 6. refreshPrefs picks the
 * summary text and runs once at the end of onCreatePreferences, after the click listener is set.
 */
package app.devices;

import android.os.Bundle;

import androidx.preference.Preference;

import app.core.PageId;
import app.gps.LicenceModel;
import app.handlers.SkuCallback;
import de.eltarix.gpsconnector.R;
import de.eltarix.lib.core.lic.Licence;

/**
 * Preference fragment for the TCP/IP connection type.
 */
public final class TcpIpPrefsFragment extends PrefPageFragment {
    public TcpIpPrefsFragment() {
        super(PageId.ExtraTcpIp);
    }

    @Override
    public final void refreshPrefs() {
        Licence.SkuFeature feature = Licence.SkuFeature.TcpIpReader;
        LicenceModel prefsManager = this.prefsManager;
        // Availability is computed before the lookup, even when the row is missing.
        boolean isAvailable = prefsManager.isFullOrSku(feature);
        final Preference preference = findPreference("pref_obj_tcpip_inapp");
        if (preference != null) {
            // Demo mode is checked first, so a demo user sees the days-left text even if the
            // feature is available; with 5 days left the format argument is 5.
            if (prefsManager.isDemoMode()) {
                preference.setSummary(getString(R.string.lbl_inapp_demo_status, Integer.valueOf(prefsManager.getDemoDaysLeft())));
            } else if (isAvailable) {
                preference.setSummary(getString(R.string.lbl_inapp_status_full));
            } else {
                preference.setSummary(getString(R.string.lbl_inapp_status_purchase));
            }
        }
    }

    @Override
    public final void onCreatePreferences(Bundle bundle, String str) {
        super.onCreatePreferences(bundle, str);
        final Preference preference = findPreference("pref_obj_tcpip_inapp");
        if (preference != null) {
            preference.setOnPreferenceClickListener(new SkuCallback(this, 6));
        }
        refreshPrefs();
    }
}
