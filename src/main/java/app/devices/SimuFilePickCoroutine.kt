/*
 * Runs the simulation file load on the main dispatcher, since it updates preference views.
 */
package app.devices

import android.net.Uri
import de.eltarix.gpsconnector.prefs.model.PrefsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SimuPrefsFragment.pickSimuFile(activity: PrefsActivity, uri: Uri)
{
    withContext(Dispatchers.Main) {
        loadSimuFile(activity, uri)
    }
}
