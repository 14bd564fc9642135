package app.devices;

import androidx.preference.Preference;

import java.io.Serializable;

/** A preference change listener whose new value goes to a(preference, value) and is accepted. */
public interface PreferenceChangeAction extends Preference.OnPreferenceChangeListener {
    void a(Preference preference, Serializable value);

    @Override
    default boolean onPreferenceChange(Preference preference, Object newValue) {
        a(preference, (Serializable) newValue);
        return true;
    }
}
