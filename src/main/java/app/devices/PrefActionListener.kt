/*
 * Serves the input preferences of an InputPrefsFragment, with mode choosing what a click does. A
 * change parses the new value as a connection type. Only while the fragment has a view model, it
 * stores that type, refreshes the input summary, unchecks the estimate switch and moves to the
 * type's page. A click in mode 1 returns to the page of the stored type, and any other mode opens
 * the help link.
 */
package app.devices

import android.content.Intent
import android.net.Uri
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat
import app.core.SettingsParsers
import de.eltarix.gpsconnector.R
import de.eltarix.lib.tracelog.Logger
import java.io.Serializable

class PrefActionListener(
    private val owner: InputPrefsFragment,
    private val mode: Int
) : PreferenceChangeAction, PreferenceClickAction {

    override fun a(preference: Preference, serializable: Serializable?) {
        val fragment = owner
        // The new value must be a String. It is parsed before the view model check, so with no
        // view model the parsed type is dropped and nothing changes.
        val typeVal = SettingsParsers.parseConnectionType(serializable as String)
        val type = typeVal
        val viewModel = fragment.prefsViewModel
        if (viewModel != null) {
            fragment.prefsManager.unitNames.connectionType = type
            fragment.updateInputSummary(type)
            (fragment.findPreference<Preference?>("pref_obj_estimate_gst") as? SwitchPreferenceCompat)?.isChecked = false
            viewModel.switchPageForSource(type)
            return
        }
        return
    }

    override fun e(preference: Preference) {
        when (mode) {
            1 -> {
                // Mode 1: switch to the page of the stored connection type
                val fragment = owner
                val viewModelPage = fragment.prefsViewModel
                if (viewModelPage != null) {
                    viewModelPage.switchPageForSource(fragment.prefsManager.unitNames.connectionType)
                }
            }
            else -> {
                // Other modes: open the input type help link in an external viewer
                val fragment = owner
                try {
                    // Failures here, such as no app able to handle the link, are logged and not
                    // raised.
                    fragment.startActivity(Intent("android.intent.action.VIEW", Uri.parse(fragment.getString(R.string.input_type_help))))
                } catch (e: Exception) {
                    Logger.INSTANCE.ex(e)
                }
            }
        }
    }
}
