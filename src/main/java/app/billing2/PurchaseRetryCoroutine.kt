/*
 * Repeats purchase handling through queryWithRetry with the count raised by one, so a call with 1
 * passes 2.
 */
package app.billing2

import app.billing.BillingManager
import com.android.billingclient.api.Purchase

suspend fun purchaseRetry(manager: BillingManager, purchase: Purchase, skuItem: SkuInfo, retryCount: Int) {
    BillingManager.queryWithRetry(
        manager,
        purchase,
        skuItem,
        retryCount + 1,
    )
}
