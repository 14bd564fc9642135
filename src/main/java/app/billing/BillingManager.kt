/*
 * Wraps the Play Billing client to check licences, load SKUs, start purchases and acknowledge
 * them. checkLicense, loadSkus and startPurchase each store the caller's activity weakly in
 * builderOrRef, build a new BillingClient and start its connection with a setup callback that
 * receives this manager. The product-query helpers then run on whatever client is current and send
 * results to PurchaseUpdateListener with a numeric code. handlePurchase adds acknowledged
 * purchases to data and launches verification on the activity's lifecycle scope, which
 * getViewModel supplies. close ends the connection and drops the activity, after which the query
 * helpers do nothing until an entry point builds a client again.
 */
package app.billing

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import de.eltarix.gpsconnector.prefs.model.PrefsActivity
import de.eltarix.lib.base.activity.IfcFragmentActivity
import de.eltarix.lib.tracelog.Logger
import app.billing2.BillingSetupCallback
import app.billing2.LicenceCheckCoroutine
import app.billing2.PurchaseSetupCallback
import app.billing2.PurchaseUpdateListener
import app.billing2.SkuInfo
import app.billing2.acknowledgePurchase
import app.billing2.purchaseVerify
import app.gps.AppModelHolder
import app.gps.LicenceModel
import java.lang.ref.Reference
import java.lang.ref.WeakReference
import java.util.ArrayList
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BillingManager {
    /**
     * Holds a WeakReference to the last activity passed in, so this manager does not keep the
     * activity alive; close and getViewModel cast it back to WeakReference.
     */
    @JvmField var builderOrRef : Any? = null // activity reference
    @JvmField var billingClient : BillingClient? = null
    /**
     * Collects SkuInfo for purchases that handlePurchase finds already acknowledged; checkLicense
     * empties it before each new check.
     */
    @JvmField val data : ArrayList<SkuInfo>  // purchased SKUs
    /**
     * Counts requests started by the companion retry helpers; checkLicense resets it to zero and
     * queryWithRetrySuspend decrements it after its coroutine returns.
     */
    @JvmField var callCount : Int = 0
    /**
     * Read once from AppModelHolder at construction; loadSkus casts it to LicenceModel outside its
     * try block, so any other type throws ClassCastException to the caller.
     */
    @JvmField val extras : Any?             // LicenceModel

    constructor() { // billing
        data = ArrayList<SkuInfo>()
        extras = AppModelHolder.appModel
    }

    fun close() {
        // Runs only if a client exists, and then nulls it so that checkAdFree and
        // querySubscriptions skip their queries.
        billingClient?.let {
            Logger.INSTANCE.d("close IAB")
            it.endConnection()
            billingClient = null
        }
        // A null field casts to null and is skipped; otherwise the weak reference is cleared
        // before the field is dropped.
        val ref: Reference<*>? = builderOrRef as WeakReference<*>?
        ref?.clear()
        builderOrRef = null
    }

    fun checkLicense (activity: Activity?, mode: Int)  {
        callCount = 0
        builderOrRef = WeakReference(activity)
        data.clear()
        // A null activity makes the !! below throw NullPointerException, which this catch logs;
        // billingClient then keeps its previous value.
        try {
            val client = BillingClient.newBuilder(activity!!)
                .setListener(PurchasesUpdatedListener { _, _ -> })
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build()
            billingClient = client
            // Passes the caller's mode and 0 as the last argument, where loadSkus passes 1 to the
            // same BillingSetupCallback.
            client.startConnection(BillingSetupCallback(this, mode, 0))
        } catch (e: Exception) {
            Logger.INSTANCE.e(e,"[CheckLic]")
        }
    }

    /** Connects a new billing client for loading the SKUs. */
    fun loadSkus (activity: Activity?, mode: Int)  {
        builderOrRef = WeakReference(activity)
        (extras as LicenceModel).skus.clear()

        // Same client setup as checkLicense, but data and callCount are left as they are.
        try {
            val client = BillingClient.newBuilder(activity!!)
                .setListener(PurchasesUpdatedListener { _, _ -> })
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build()
            billingClient = client
            client.startConnection(BillingSetupCallback(this, mode, 1))
        } catch (e: Exception) {
            Logger.INSTANCE.e(e,"[LoadSKU]")
        }
    }

    fun startPurchase (activity: PrefsActivity?, listener: ProductDetails?, actId: String?) {
        builderOrRef = WeakReference(activity)
        // Ends any earlier client first; this method has no try, so a null activity throws to the
        // caller after that client is already ended.
        billingClient?.endConnection()
        // Unlike the check entry points, this client's listener is PurchaseUpdateListener with
        // code 3, so updates from the purchase flow reach it.
        val client = BillingClient.newBuilder(activity!!)
            .setListener(PurchaseUpdateListener(this, 3))
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build()
        billingClient = client
        // Hands the product details and actId to PurchaseSetupCallback together with this manager
        // when the connection starts.
        client.startConnection(PurchaseSetupCallback(listener, actId, this))
    }

    fun handlePurchase(purchase: Purchase) {
            // Only the first product of the purchase is used; a purchase with no products is
            // logged and ignored.
            val skuAct : String? = purchase.products.firstOrNull()
            if (skuAct == null) {
                Logger.INSTANCE.e("Invalid purchase product: $purchase")
                return
            }
            // Falls back to the product id when there is no order id; for example, product
            // nmea_tcp with a null orderId gives SkuInfo(nmea_tcp, nmea_tcp, token).
            val orderId : String = purchase.orderId ?: skuAct

            val purchaseToken: String = purchase.purchaseToken
            val skuInfo = SkuInfo(skuAct, orderId, purchaseToken)

            // Acknowledge the purchase if it hasn't already been acknowledged.
            if  (purchase.isAcknowledged) {
                // Already acknowledged purchases count as owned and go straight into data.
                Logger.INSTANCE.d("purchased: $skuAct")
                data.add(skuInfo)
            } else if (purchase.purchaseState != Purchase.PurchaseState.PENDING)
            {
                // Unacknowledged, non-pending purchases are checked with purchaseVerify on the
                // activity's lifecycle scope; if no scope is available, nothing is launched and
                // the purchase is not added to data.
                getViewModel()?.let {
                    it.launch { purchaseVerify(this@BillingManager, purchase, skuInfo) }
                }
            } else {
                // Pending purchases are only logged.
                val state = purchase.purchaseState
                Logger.INSTANCE.e("Invalid purchase state: ${skuAct}|${state}")
            }
    }

    fun getViewModel(): CoroutineScope? {
        // Returns a scope only when the reference is set, the activity still exists and its
        // tabActivityViewModel is non-null; the stored activity must be an IfcFragmentActivity for
        // the cast.
        val ref: Reference<*>? = builderOrRef as WeakReference<*>?
        if (ref != null) {
            val activity: IfcFragmentActivity? = ref.get() as IfcFragmentActivity?
            if (activity != null) {
                if (activity.tabActivityViewModel != null) {
                    return (activity as LifecycleOwner).lifecycleScope
                }
            }
        }
        return null
    }

    fun checkAdFree() { // check AdFree (PurchaseInApp)
        // Queries the single in-app product ad_free and sends the result to PurchaseUpdateListener
        // with code 2.
        val skuList: ArrayList<QueryProductDetailsParams.Product> = ArrayList()
        val productBuilder = QueryProductDetailsParams.Product.newBuilder()
        productBuilder.setProductId("ad_free")
        productBuilder.setProductType(BillingClient.ProductType.INAPP)
        skuList.add(productBuilder.build())
        try {
            val query = QueryProductDetailsParams.newBuilder()
            query.setProductList(skuList)
            val client = billingClient
            if (client != null) {
                // Nothing is queried while no client exists.
                client.queryProductDetailsAsync(query.build(), PurchaseUpdateListener(this, 2))
            }
        } catch (e: Exception) {
            Logger.INSTANCE.e(e,"[SkuAdFree]")
            // If building or sending the query fails, the manager is closed and the connection
            // ends.
            this.close()
        }
    }

    companion object {
        @JvmStatic
        fun querySubscriptions(manager: BillingManager) {
            // Queries three subscription products in one request, with results going to
            // PurchaseUpdateListener with code 0.
            val skuList: ArrayList<QueryProductDetailsParams.Product> = ArrayList()
            val productBuilder = QueryProductDetailsParams.Product.newBuilder()
            productBuilder.setProductId("ble_binary")
            productBuilder.setProductType(BillingClient.ProductType.SUBS)
            skuList.add(productBuilder.build())
            val productBuilder2 = QueryProductDetailsParams.Product.newBuilder()
            productBuilder2.setProductId("nmea_tcp")
            productBuilder2.setProductType(BillingClient.ProductType.SUBS)
            skuList.add(productBuilder2.build())
            val productBuilder3 = QueryProductDetailsParams.Product.newBuilder()
            productBuilder3.setProductId("nmea_bin")
            productBuilder3.setProductType(BillingClient.ProductType.SUBS)
            skuList.add(productBuilder3.build())

            try {
                val query = QueryProductDetailsParams.newBuilder()
                query.setProductList(skuList)
                val client = manager.billingClient
                if (client != null) {
                    client.queryProductDetailsAsync(query.build(), PurchaseUpdateListener(manager, 0))
                }
            } catch (e: Exception) {
                Logger.INSTANCE.e(e,"[SkuSubs]")
                // If the query fails, the in-app ad_free query is tried instead on the same
                // client.
                manager.checkAdFree()
            }
        }

        @JvmStatic
        suspend fun queryWithRetrySuspend(manager: BillingManager, purchase: Purchase, skuInfo: SkuInfo) {
            // Pre-increment, so the first outstanding request logs calls=1.
            val calls = ++manager.callCount
            Logger.INSTANCE.v("AsyncRequest: ${skuInfo.skuIdent}  calls=${calls}")
            // Runs LicenceCheckCoroutine on the IO dispatcher; the count drops only after it
            // returns.
            withContext(Dispatchers.IO) { LicenceCheckCoroutine(manager, skuInfo, null, purchase).invoke(this, null) }
            manager.callCount--
        }

        @JvmStatic
        suspend fun queryWithRetry(manager: BillingManager, purchase: Purchase, skuInfo: SkuInfo, remainingAttempts: Int): Any? {
            // Only 1 to 3 remaining attempts go ahead; 0, negative values or values above 3 return
            // Unit at once without counting a call.
            if (remainingAttempts <= 0 || remainingAttempts > 3)
                return Unit
            val calls = ++manager.callCount
            Logger.INSTANCE.v("AsyncRequest: ${skuInfo.skuIdent}  calls=${calls}")
            // Passes the purchase token to acknowledgePurchase in a mutable holder.
            val tokenHolder = Ref.ObjectRef<String?>()
            tokenHolder.element = skuInfo.purchaseToken

            // Returns whatever acknowledgePurchase produces, computed on the IO dispatcher.
            return withContext(Dispatchers.IO) { acknowledgePurchase(remainingAttempts, manager, tokenHolder, skuInfo, purchase) }
        }

    }

    /**
     * Acknowledges by purchase token and only logs the response code; data is not changed, and
     * without a client the call does nothing.
     */
    fun acknowledgeSku(nonConsumable: SkuInfo) {
        billingClient?.let {
            val purchaseToken = nonConsumable.purchaseToken
            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
            acknowledgePurchaseParams.setPurchaseToken(purchaseToken)
            it.acknowledgePurchase (acknowledgePurchaseParams.build()
                ) { result -> Logger.INSTANCE.d("acknowledge ${nonConsumable.skuIdent}: rc=${result.responseCode}") }
        }
    }

}
