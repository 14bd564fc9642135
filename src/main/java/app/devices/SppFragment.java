/*
 * Builds the Bluetooth SPP settings page by attaching listeners to the list-all, system-settings
 * and paired-device preferences and showing the stored paired device as a summary.
 * updatePairedSummary also runs after a device is picked from the paired list, and after the
 * device is cleared before the system settings open, so the summary follows the settings.
 */
package app.devices;

import android.os.Bundle;

import androidx.preference.Preference;

import app.core.PageId;
import app.core.GpsSettings;
import de.eltarix.gpsconnector.R;

/**
 *  Bluetooth SPP extended settings page.
 *
 * */
public final class SppFragment extends PrefPageFragment {

    // region Life cycle
    // #######################################

    public SppFragment() {
        super(PageId.ExtraBlueSPP);
    }

    // endregion Life cycle

    // region Preference callback listeners
    // #######################################

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey){
        super.onCreatePreferences(savedInstanceState, rootKey);

        // Now add my very own
        Preference pref = findPreference("pref_obj_blue_listall");
        if (pref != null){
            // Kinds 0, 1 and 2 tell the shared listener class which preference was clicked; a key
            // absent from the loaded preferences gets no listener.
            pref.setOnPreferenceClickListener(new PrefsClickListener(this, 0));
        }

        pref = findPreference("pref_obj_blue_opsys");
        if (pref != null){
            pref.setOnPreferenceClickListener(new PrefsClickListener(this, 1));
        }

        pref = findPreference("pref_obj_blue_paired");
        if (pref != null){
            pref.setOnPreferenceClickListener(new PrefsClickListener(this, 2));
        }
        updatePairedSummary();
    }

    /**
     * Recalculate paired device summary
     */
    public final void updatePairedSummary()
    {
        Preference pref = findPreference("pref_obj_blue_paired");
        if (pref != null)
        {
            GpsSettings settings = prefsManager.unitNames;
            // A blank address, as left by clearing with empty strings, shows the empty-string
            // resource; otherwise the summary is the name and then the address in square brackets.
            pref.setSummary(kotlin.text.StringsKt.isBlank(settings.bluePairedAddr)
                    ? getString(R.string.strEmpty)
                    : settings.bluePairedName + " [" + settings.bluePairedAddr + "]"
            );
        }
    }

    // endregion Preference callback listeners

}
