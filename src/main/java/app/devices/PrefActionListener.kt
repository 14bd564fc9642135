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
) : Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * Ignores mode. Without a view model the new type is not stored and the summary and page stay
     * unchanged.
     */
    fun a(preference: Preference, serializable: Serializable?) {
        val fragment = owner
        val typeVal = SettingsParsers.parseConnectionType(serializable as String)
        val type = typeVal
        val viewModel = fragment.prefsViewModel
        if (viewModel != null) {
            // Settings are written first so the summary and page switch below see the new type.
            fragment.prefsManager.unitNames.connectionType = type
            fragment.updateInputSummary(type)
            (fragment.findPreference<Preference?>("pref_obj_estimate_gst") as? SwitchPreferenceCompat)?.isChecked = false
            viewModel.switchPageForSource(type)
            return
        }
        return
    }

    fun e(preference: Preference) {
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
                    // If no app can open the link, the exception is only logged.
                    fragment.startActivity(Intent("android.intent.action.VIEW", Uri.parse(fragment.getString(R.string.input_type_help))))
                } catch (e: Exception) {
                    Logger.INSTANCE.ex(e)
                }
            }
        }
    }

    /** Preference click: runs e() and reports the click as handled. */
    override fun onPreferenceClick(preference: Preference): Boolean {
        e(preference)
        return true
    }

    /** Preference change: runs a() with the new value and accepts it. */
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        a(preference, newValue as? Serializable)
        return true
    }
}
