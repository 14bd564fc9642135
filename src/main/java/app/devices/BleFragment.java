/*
 * Builds the Bluetooth LE settings page by attaching click listeners to the scan, in-app and
 * selected-device preferences and keeping their summaries in step with the licence state and the
 * stored device. Other code calls updateSelectedDevice after it saves or clears a device, so the
 * page shows the change without a reload: the scan dialog's item click and the clear-device
 * callback both do this.
 */
package app.devices;

import android.os.Bundle;

import androidx.preference.Preference;

import app.core.GpsSettings;
import app.core.PageId;
import app.gps.LicenceModel;
import de.eltarix.gpsconnector.R;
import de.eltarix.lib.core.lic.Licence;

/**
 *  Bluetooth LE page.
 *
 * */
public final class BleFragment extends PrefPageFragment {

    // region Life cycle
    // #######################################

    public BleFragment() {
        super(PageId.ExtraBlueLE);
    }

    // endregion Life cycle

    // region Preference callback listeners
    // #######################################

    @Override
    public final void refreshPrefs(){
        // Only the licence summary is refreshed here; the selected-device summary changes only
        // through updateSelectedDevice.
        updateInAppSummary();
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey){
        super.onCreatePreferences(savedInstanceState, rootKey);

        // Now add my very own
        Preference pref = findPreference("pref_obj_btle_scan");
        // Each lookup is null-checked, so a key absent from the loaded preferences gets no
        // listener; kinds 0, 1 and 2 tell the shared listener class which preference was clicked.
        if (pref != null){
            pref.setOnPreferenceClickListener(new BluetoothPrefListener(this, 0));
        }

        updateInAppSummary();
        pref = findPreference("pref_obj_btle_inapp");
        if (pref != null){
            pref.setOnPreferenceClickListener(new BluetoothPrefListener(this, 1));
        }

        updateSelectedDevice();
        pref = findPreference("pref_obj_btle_selected");
        if (pref != null){
            pref.setOnPreferenceClickListener(new BluetoothPrefListener(this, 2));
        }
    }

    /**
     * Recalculate in-app summary
     */
    public final void updateInAppSummary()
    {
        Licence.SkuFeature id = Licence.SkuFeature.BLEBinary;
        LicenceModel lic = prefsManager;
        // True if BLE is enabled
        boolean isApplicable = lic.isFullOrSku(id);

        // Display the number of remaining demo days
        final String about;
        // Demo mode takes precedence over the unlock check: while in demo the summary shows the
        // days left even if isFullOrSku is true, so 5 days left gives the demo string formatted
        // with 5.
        if (lic.isDemoMode())
        {
            about = getString(R.string.bluetoothInAppDemo, lic.getDemoDaysLeft());
        }
        else
        {
            about = isApplicable ? getString(R.string.IsUnlocked) : getString(R.string.bluetoothInAppDisabled);
        }

        Preference pref = findPreference("pref_obj_btle_inapp");
        if (pref != null)
        {
            pref.setSummary(about);
        }
    }

    /**
     * Recalculate selected device summary
     */
    public final void updateSelectedDevice()
    {
        GpsSettings settings = prefsManager.unitNames;
        Preference pref = findPreference("pref_obj_btle_selected");
        if (pref != null)
        {
            // A blank address (empty or whitespace only, as stored when the device is cleared with
            // empty strings) shows the empty-string resource; otherwise the summary is the stored
            // name followed by the address in square brackets.
            pref.setSummary(kotlin.text.StringsKt.isBlank(settings.btlePairedAddr)
                    ? getString(R.string.strEmpty)
                    : settings.btlePairedName + " [" + settings.btlePairedAddr + "]"
            );
        }
    }

    // endregion Preference callback listeners

}
