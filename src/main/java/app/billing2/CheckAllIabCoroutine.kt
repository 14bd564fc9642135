/*
 * Waits for pending async billing calls, then turns the manager's purchase records into licence
 * entries and updates the licence model's ad-free state. A record with the ad_free SKU only sets a
 * flag, and the other records are mapped to features; SKUs with no mapped feature are dropped.
 * Outside demo mode the licence checks the feature list. The combined ad-free flag is then
 * published, and subscriptions are queried last.
 */
package app.billing2

import app.billing.BillingManager
import app.gps.LicenceModel
import de.eltarix.lib.core.lic.Licence
import de.eltarix.lib.tracelog.Logger
import kotlinx.coroutines.delay

suspend fun checkAllIab(manager: BillingManager) {
    delay(10)
    // Wait up to 20 s for pending async billing calls to finish
    var timeout = 0
    // Polls every 100 ms and logs once per second; after 20000 ms it moves on even if calls are
    // still pending.
    while (0 < manager.callCount && timeout < 20000) {
        delay(100)
        timeout += 100
        if (timeout % 1000 == 0) {
            Logger.INSTANCE.v("wait for ${manager.callCount} async-calls to finish")
        }
    }

    val inapps = mutableListOf<Licence.LicInfo>()
    val purchsLog = StringBuilder()
    var isAdFree = false
    manager.data.forEach {
        if (it.skuIdent == "ad_free") {
            isAdFree = true
        } else {
            val feature: Licence.SkuFeature = when (it.skuIdent) {
                "nmea_bin" -> Licence.SkuFeature.NMEABinary
                "ble_binary" -> Licence.SkuFeature.BLEBinary
                "nmea_tcp" -> Licence.SkuFeature.TcpIpReader
                else -> Licence.SkuFeature.None
            }
            if (feature != Licence.SkuFeature.None) {
                inapps.add(
                    Licence.LicInfo(
                        appId = Licence.LicApp.GPSConnector,
                        iabSystem = Licence.IabSystem.Google,
                        internVer = 100,
                        tan = it.purchaseToken,
                        skuIdent = it.skuIdent,
                        iabFeature = feature
                    )
                )
                purchsLog.append("[${feature}:${it.skuIdent}] ")
            }
        }
    }
    Logger.INSTANCE.d("check all iab: adFree=${isAdFree} features:${purchsLog}")
    val model: LicenceModel = manager.extras as LicenceModel
    val iabFeatures = inapps.toTypedArray()
    if (model.licence?.isDemoMode != true) {
        model.licence?.checkAllInAppPurchases(model.logDir, iabFeatures)
    }

    // A null licence counts as having no SKU.
    val hasSku = model.licence?.run {
        if (this.isFullOrSku(Licence.SkuFeature.Anything) == true) {
            true
        } else {
            false
        }
    } ?: false

    // Ad-free if the licence reports isFullOrSku for Anything, or if the ad_free SKU was among the
    // records.
    model.adFree = hasSku or isAdFree
    model.adsRequested = true
    Logger.INSTANCE.d("hasSKU:${hasSku} - isAdFree:${isAdFree}")
    model.fireMasterDataUpdate(1)
    // Posts the negation, so observers get true when the model is not ad-free.
    model.adFreeLive.postValue(!model.adFree)

    // Logs an error for each mapped feature that the model still does not report in SKU mode after
    // the check.
    inapps.forEach {
        val iabFeature = it.iabFeature
        if (iabFeature != null && !model.isSkuMode(iabFeature)) {
            Logger.INSTANCE.e("Google InApp Licence missing in DB: ${iabFeature}")
        }
    }
    BillingManager.querySubscriptions(manager)
}
