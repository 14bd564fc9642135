/*
 * Hands verification of one purchase and its SKU to BillingManager.queryWithRetrySuspend, adding
 * no logic of its own.
 */
package app.billing2

import app.billing.BillingManager
import com.android.billingclient.api.Purchase

suspend fun purchaseVerify(manager: BillingManager, purchase: Purchase, skuItem: SkuInfo) {
    BillingManager.queryWithRetrySuspend(manager, purchase, skuItem)
}
