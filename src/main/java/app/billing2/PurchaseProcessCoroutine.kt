/*
 * Starts purchase handling by calling queryWithRetry with retry count 1 for the first attempt.
 */
package app.billing2

import app.billing.BillingManager
import com.android.billingclient.api.Purchase

suspend fun purchaseProcess(manager: BillingManager, purchase: Purchase, skuItem: SkuInfo) {
    BillingManager.queryWithRetry(manager, purchase, skuItem, 1)
}
