/*
 * Shows the simulation preferences and keeps the two source switches mutually exclusive. While the
 * default source is on, the my-file switch and the load button are disabled, and switching my-file
 * off turns the default back on. onCreatePreferences attaches PrefCallback kinds 0, 1 and 2 and
 * applies the stored default flag once. The file-picker launcher (kind 3) is registered in the
 * constructor, because the Activity Result API requires registration before the fragment is
 * created.
 */
package app.devices;

import android.os.Bundle;

import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;

import app.core.PageId;
import app.gps.LicenceModel;

/**
 * Preference fragment for the Nmea simulation type
 */
public final class SimuPrefsFragment extends PrefPageFragment {
    public final ActivityResultLauncher<Intent> filePickerLauncher;

    public SimuPrefsFragment() {
        super(PageId.ExtraSimu);
        // Registering here, and not in onCreatePreferences, meets the rule that
        // registerForActivityResult must run before the fragment reaches the created state.
        ActivityResultLauncher<Intent> registerForActivityResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new PrefCallback(this, 3));
        this.filePickerLauncher = registerForActivityResult;
    }

    /**
     * For NmeaDefault, active=true disables the load button and unchecks and disables my-file,
     * while active=false enables both and checks my-file. For NmeaMyFile, active=true changes
     * nothing, while active=false checks the default switch and recurses as (true, NmeaDefault),
     * which then unchecks my-file.
     */
    public final void updateSourceState(boolean active, NmeaSource source) {
        if (NmeaSource.NmeaDefault == source) {
            final Preference preferenceObj = findPreference("pref_obj_simu_load");
            if (preferenceObj != null) {
                preferenceObj.setEnabled(!active);
            }
            final TwoStatePreference twoStatePreference2 = (TwoStatePreference) findPreference("pref_obj_simu_my_file");
            if (twoStatePreference2 != null) {
                boolean z = !active;
                // setChecked does not call the change listener, so this update does not loop back
                // through PrefCallback.
                twoStatePreference2.setChecked(z);
                twoStatePreference2.setEnabled(z);
            }
        } else {
            if (active) {
                return;
            }
            final TwoStatePreference twoStatePreference3 = (TwoStatePreference) findPreference("pref_obj_simu_default");
            if (twoStatePreference3 != null) {
                twoStatePreference3.setChecked(true);
            }
            updateSourceState(true, NmeaSource.NmeaDefault);
        }
    }

    @Override
    public final void onCreatePreferences(Bundle bundle, String str) {
        super.onCreatePreferences(bundle, str);
        TwoStatePreference twoStatePreference = (TwoStatePreference) findPreference("pref_obj_simu_default");
        if (twoStatePreference != null) {
            twoStatePreference.setOnPreferenceChangeListener(new PrefCallback(this, 0));
        }
        TwoStatePreference twoStatePreference2 = (TwoStatePreference) findPreference("pref_obj_simu_my_file");
        if (twoStatePreference2 != null) {
            LicenceModel appPrefs = this.prefsManager;
            // The stored flag is applied before the my-file listener is attached, and only when
            // the my-file switch exists.
            updateSourceState(appPrefs.unitNames.simuDefault, NmeaSource.NmeaDefault);
            twoStatePreference2.setSummary(appPrefs.unitNames.simuFileName);
            twoStatePreference2.setOnPreferenceChangeListener(new PrefCallback(this, 1));
        }
        Preference preference = findPreference("pref_obj_simu_load");
        if (preference != null) {
            preference.setOnPreferenceClickListener(new PrefCallback(this, 2));
        }
        Preference preference2 = findPreference("pref_obj_simu_progress");
        if (preference2 != null) {
            // The progress row starts hidden.
            preference2.setVisible(false);
        }
    }
}
