package app.devices

import android.content.Context
import android.net.Uri
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import androidx.preference.TwoStatePreference
import de.eltarix.lib.tracelog.Logger
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SimuPrefsFragment.loadSimuFile(context: Context, uri: Uri)
{
    val cat = findPreference<Preference>("pref_obj_simu_progress")
    cat?.z(true)

    val file: File? = withContext(Dispatchers.IO) {
        copyUriToFile(context, uri)
    }

    Logger.d("path: " + (file?.path ?: "null"))

    // A null or missing file leaves the stored settings unchanged.
    if (file != null && file.exists())
    {
        val prefs = prefsManager.unitNames
        prefs.simuFileName = file.name
        // apply writes the name to the default preferences asynchronously, so it is kept across
        // restarts.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString("pref_obj_simu_myfile_name", prefs.simuFileName).apply()

        val myFileObj = findPreference<TwoStatePreference>("pref_obj_simu_my_file")
        myFileObj?.y(file.name)
    }

    findPreference<Preference>("pref_obj_simu_progress")?.z(false)
}
