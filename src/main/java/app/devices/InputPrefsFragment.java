/*
 * Builds the Input preference page by attaching PrefActionListener instances (action indexes 0, 1
 * and 2) to the input list, the "more" entry and the connection help entry, and fills the "more"
 * entry's summary from the view model's settings. updateInputSummary can be called again later
 * with another connection type to refresh that entry.
 */
package app.devices;

import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import app.core.ConnectionType;
import app.core.GpsSettings;
import app.core.PageId;
import app.core.PrefsViewModel;

/*
 *  Fragment class for the preference screen "Input".
 */
public final class InputPrefsFragment extends PrefPageFragment {

    public InputPrefsFragment() {
        super(PageId.Input);
    }

    /**
     * Returns without change when the fragment has no view model or the "more" entry is absent.
     * When describeSource gives an empty text, the summary falls back to settings.separator. The
     * entry stays enabled for every type except Unknown and OnBoardGPS; passing OnBoardGPS, for
     * example, greys it out.
     */
    public final void updateInputSummary(final ConnectionType showAsConType) {
        final PrefsViewModel vm = getPrefsViewModel();
        if (vm == null) return;
        final Preference prDevices = findPreference("pref_obj_input_more");
        if (prDevices == null) return;
        final GpsSettings settings = vm.settings;
        String deviceName = settings.describeSource();
        if(deviceName.isEmpty()) deviceName = settings.separator;
        prDevices.setSummary(deviceName);
        prDevices.setEnabled(showAsConType != ConnectionType.Unknown && showAsConType != ConnectionType.OnBoardGPS);
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey){
        super.onCreatePreferences(savedInstanceState, rootKey);

        final ListPreference prListInput = findPreference("pref_lvw_input");
        if (prListInput != null) {
            prListInput.setOnPreferenceChangeListener(new PrefActionListener(this, 0));
        }

        final Preference prInputMore = findPreference("pref_obj_input_more");
        if (prInputMore != null) {
            prInputMore.setOnPreferenceClickListener(new PrefActionListener(this, 1));
        }

        // The first summary uses the connection type held in prefsManager.unitNames, not the one
        // in the view model settings.
        updateInputSummary(prefsManager.unitNames.connectionType);

        final Preference prHelpConnect = findPreference("pref_obj_howto_connect");
        if (prHelpConnect != null) {
            prHelpConnect.setOnPreferenceClickListener(new PrefActionListener(this, 2));
        }
    }
}
