/*
 * Suspending extension forwarding the prefs activity's background RApi call to the view model.
 */
package app.core

import de.eltarix.gpsconnector.prefs.model.PrefsActivity

suspend fun PrefsViewModel.runPrefsActivity(activity: PrefsActivity)
{
    runPrefsRApi(activity)
}
