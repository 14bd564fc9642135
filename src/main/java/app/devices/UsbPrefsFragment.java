/*
 * Attaches PrefChangeListener instances to the USB connection preferences: kinds 0 to 2 for
 * changes to the vendor, first-endpoint switch and baud rate, and kind 3 for clicks on the device
 * list row. The endpoint text field starts disabled while the stored first-endpoint flag is set.
 */
package app.devices;

import android.os.Bundle;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;

import app.core.PageId;

/**
 * Preference fragment for the USB connection type
 */
public final class UsbPrefsFragment extends PrefPageFragment {
    public UsbPrefsFragment() {
        super(PageId.ExtraUSB);
    }

    @Override
    public final void onCreatePreferences(Bundle bundle, String str) {
        super.onCreatePreferences(bundle, str);
        final Preference p = (ListPreference) findPreference("pref_lvw_usbd_vendor");
        if (p != null) {
            p.setOnPreferenceChangeListener(new PrefChangeListener(this, 0));
        }
        Preference p6 = (TwoStatePreference) findPreference("pref_obj_usbd_first_end");
        if (p6 != null) {
            p6.setOnPreferenceChangeListener(new PrefChangeListener(this, 1));
            // The endpoint field is only looked up when the first-endpoint switch exists.
            Preference p2 = (EditTextPreference) findPreference("pref_obj_usbd_set_endpnt");
            if (p2 != null) {
                // The field's initial state comes from the stored flag, not the switch's current
                // state: a manual endpoint can be edited only while the first-endpoint flag is
                // off.
                p2.setEnabled(!this.prefsManager.unitNames.usbFirstEnd);
            }
        }
        Preference p22 = (ListPreference) findPreference("pref_lvw_usbd_baudrate");
        if (p22 != null) {
            p22.setOnPreferenceChangeListener(new PrefChangeListener(this, 2));
        }
        Preference p5 = findPreference("pref_obj_usb_devlist");
        if (p5 != null) {
            p5.setOnPreferenceClickListener(new PrefChangeListener(this, 3));
        }
    }
}
