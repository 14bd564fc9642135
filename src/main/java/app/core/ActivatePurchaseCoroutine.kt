/*
 * Suspending extension forwarding one SKU's purchase activation to the view model.
 */
package app.core

import app.billing.BillingManager
import app.billing2.SkuInfo

suspend fun PrefsViewModel.runActivatePurchase(billing: BillingManager, sku: SkuInfo)
{
    activatePurchase(billing, sku)
}
