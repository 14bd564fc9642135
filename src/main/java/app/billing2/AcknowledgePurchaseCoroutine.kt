/*
 * Sends a Play Billing acknowledgement for one purchase, waiting 500 ms first when the retry count
 * is above 1. The result is handled by an AckPurchaseCallback that carries the same SKU, manager,
 * retry count and purchase.
 */
package app.billing2

import app.billing.BillingManager
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.Purchase
import de.eltarix.lib.tracelog.Logger
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay

suspend fun acknowledgePurchase(
    retryCount: Int,
    manager: BillingManager,
    purchaseData: Ref.ObjectRef<String?>,
    skuItem: SkuInfo,
    purchase: Purchase,
): Unit? {
    if (retryCount > 1) {
        Logger.INSTANCE.d("Ack retry=$retryCount - wait 500ms")
        delay(500)
    }
    // Returns null and sends nothing when the manager has no billing client; a null token throws
    // before any request is built.
    return manager.billingClient?.acknowledgePurchase(
        AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(
                purchaseData.element ?: throw IllegalArgumentException("Purchase token must be set")
            )
            .build(),
        AckPurchaseCallback(
            skuItem,
            manager,
            retryCount,
            purchase
        )
    )
}
