/*
 * Logs the pending async-call count, then runs checkAllIab on the IO dispatcher and suspends until
 * it finishes.
 */
package app.billing2

import app.billing.BillingManager
import de.eltarix.lib.tracelog.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun awaitAsyncCalls(
    manager: BillingManager,
) = kotlin.run {
    Logger.INSTANCE.v("wait for ${manager.callCount} async-calls to finish")

    withContext(context = Dispatchers.IO) {
        checkAllIab(manager)
    }

}
