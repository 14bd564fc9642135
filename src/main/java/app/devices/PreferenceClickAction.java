package app.devices;

import androidx.preference.Preference;

/** A preference click listener whose click runs e(preference) and counts as handled. */
public interface PreferenceClickAction extends Preference.OnPreferenceClickListener {
    void e(Preference preference);

    @Override
    default boolean onPreferenceClick(Preference preference) {
        e(preference);
        return true;
    }
}
