/*
 * Polls the app state every 50 ms for the main service and logs every 200 ms. It calls start once
 * the service appears or after 10000 ms, even if the service never appears.
 */
package app.billing2

import de.eltarix.lib.tracelog.Logger
import kotlinx.coroutines.delay

suspend fun waitMainService(service: GnssBaseActivity) {
    var timeout = 0
    while (true) {
        val mainService = service.appState.getMainService()
        if (mainService == null && timeout < 10000) {
            if (timeout % 200 == 0) {
                Logger.INSTANCE.d("Wait for main service startup: $timeout")
            }
        } else {
            break
        }
        delay(50)
        timeout += 50
    }
    service.start()
}
