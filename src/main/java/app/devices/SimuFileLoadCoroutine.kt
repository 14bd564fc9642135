/*
 * Copies a picked simulation file to a local file off the main thread. On success, it stores the
 * file name in the prefs model and the default SharedPreferences and shows it as the summary of
 * the file switch. The progress preference is made visible before the copy and hidden after it.
 */
package app.devices

import android.content.Context
import android.net.Uri
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import androidx.preference.TwoStatePreference
import de.eltarix.lib.tracelog.Logger
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SimuPrefsFragment.loadSimuFile(context: Context, uri: Uri)
{
    val cat = findPreference<Preference>("pref_obj_simu_progress")
    cat?.isVisible = true

    val file: File? = withContext(Dispatchers.IO) {
        copyUriToFile(context, uri)
    }

    Logger.INSTANCE.d("path: " + (file?.path ?: "null"))

    // A null result or a missing file leaves the stored name and the summary unchanged.
    if (file != null && file.exists())
    {
        val prefs = prefsManager.unitNames
        prefs.simuFileName = file.name
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString("pref_obj_simu_myfile_name", prefs.simuFileName).apply()

        val myFileObj = findPreference<TwoStatePreference>("pref_obj_simu_my_file")
        myFileObj?.summary = file.name
    }

    findPreference<Preference>("pref_obj_simu_progress")?.isVisible = false
}

/** Copies the picked file into the app's cache directory; UriCopyCoroutine runs UriFileCopy.copyUriToApp. */
@Suppress("UNCHECKED_CAST")
suspend fun copyUriToFile(context: Context, uri: Uri): File? =
    withContext(Dispatchers.IO, UriCopyCoroutine(context, uri, null) as suspend CoroutineScope.() -> File?)
