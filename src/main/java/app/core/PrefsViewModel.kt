package app.core

import android.bluetooth.le.ScanResult
import android.content.Context
import app.billing.BillingManager
import app.billing2.SkuInfo
import app.gps.AppModelHolder
import app.gps.LicenceModel
import androidx.lifecycle.MutableLiveData
import de.eltarix.gpsconnector.prefs.model.PrefsActivity
import de.eltarix.lib.core.bt.BtBleConnection
import de.eltarix.lib.mvvm.binding.livedata.LiveDataTrigger
import de.eltarix.lib.mvvm.model.TabActivityRApiViewModel
import de.eltarix.lib.tracelog.Logger
import de.eltarix.lib.utils.rapi.RApiError
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * ViewModel of the preferences activity.
 *
 */
class PrefsViewModel : TabActivityRApiViewModel()
{

    init
    {
        Logger.INSTANCE.d("ctor")
        LicenceModel.MAX_LINES;  // touch the app model class so it is initialized
    }

    /** Singleton application main model */
    @JvmField val appModel = AppModelHolder.appModel

    /** Settings of the app model. */
    @JvmField val settings = appModel.unitNames

    /**
     * Fired when master data has changed.
     */
    @JvmField val masterDataTrigger = LiveDataTrigger()

    /** Context used to restart the BLE scan; cleared after a restart and on close. */
    @JvmField var contextRef: WeakReference<Context>? = null

    /**
     * BLE connection used for scanning.
     */
    @JvmField var bleConnection: BtBleConnection? = null

    /** Counts the restarts of the batch scan. */
    @JvmField var restartCount: Int = 0

    /**
     * Observable page data
     */
    @JvmField val pageData = MutableLiveData<List<ScanResult>?>()

    /**
     * This same listener is passed to startFullScan on every batch-scan restart.
     */
    @JvmField val scanCallback = BleScanListener(this)

    /** Runs the RApi call of the prefs activity in the background and reports the result. */
    suspend fun runPrefsRApi(activity: PrefsActivity)
    {
        startRApiCall()
        // Only the call itself runs on the IO dispatcher. startRApiCall and onRApiFinished run in
        // the caller's context.
        val result: RApiError? = withContext(Dispatchers.IO) {
            DemoLicenceRequest(this@PrefsViewModel, activity, null).invoke(this, null) as RApiError?
        }
        if (result != null)
        {
            Logger.INSTANCE.e(result.errorText)
        }
        // A non-null result is logged as an error. onRApiFinished gets the result either way, null
        // included.
        onRApiFinished(result)
    }

    /** Activates a purchase in the background and reports the result. */
    suspend fun activatePurchase(billing: BillingManager, sku: SkuInfo)
    {
        Logger.INSTANCE.v("[Purchase] async.activate: " + sku.skuIdent)
        startRApiCall()
        val result: RApiError? = withContext(Dispatchers.IO) {
            // Only activate runs on the IO dispatcher. The result is handled as in runPrefsRApi.
            SkuCheck(billing, sku, this@PrefsViewModel, null).invoke(this, null) as RApiError?
        }
        if (result != null)
        {
            Logger.INSTANCE.e(result.errorText)
        }
        onRApiFinished(result)
    }

    override fun switchToPreviousPage(): Boolean
    {
        // Page 0 is the start page, so back returns false and no page switch happens. Other pages
        // not listed below return to page 0.
        return when (currentPage.value)
        {
            0 ->
            {
                false // no previous page
            }
            6, 7, 8, 9, 10 ->
            {
                // pages 6 to 10 go back to page 1
                switchToPage(1)
                true
            }
            else ->
            {
                switchToPage(0)
                true
            }
        }
    }

    /**
     * Handles data changes from the master model
     */
    override fun onMasterDataChanged(data: Int)
    {
        when (data)
        {
            // Only change code 1 fires the trigger. All other codes are ignored.
            1 -> masterDataTrigger.fireTrigger(true)
        }
    }

    /**
     * Switches to the extra page that belongs to the given input source.
     *
     *
     */
    fun switchPageForSource(inputSource: ConnectionType)
    {
        // The page index is the PageId ordinal, so reordering PageId changes which page opens.
        val pageId = when (inputSource)
        {
            ConnectionType.DeviceUSB -> PageId.ExtraUSB
            ConnectionType.BluetoothSPP -> PageId.ExtraBlueSPP
            ConnectionType.BluetoothLE -> PageId.ExtraBlueLE
            ConnectionType.Simulation -> PageId.ExtraSimu
            ConnectionType.TcpIp -> PageId.ExtraTcpIp
            else -> null
        }

        // Sources without an extra page map to null and leave the current page unchanged.
        if (pageId != null)
        {
            switchToPage(pageId.ordinal)
        }
    }

    /**
     * Restarts the BLE batch scan (at most three times).
     */
    fun restartBatchScan(isFeatureSupported: Boolean)
    {
        // restartCount values 0, 1 and 2 pass. The counter only grows when a connection and a live
        // context exist, so skipped attempts use up no restart.
        if (restartCount <= 2)
        {
            val conn = bleConnection
            Logger.INSTANCE.d("BLE restart batch-scan: calls=$restartCount  featureSupported=$isFeatureSupported")
            if (conn != null)
            {
                val context = contextRef?.get()

                if (context != null)
                {
                    restartCount++
                    val vendors = listOf(BtBleConnection.GnssVendor.QStarz, BtBleConnection.GnssVendor.RaceBox)
                    // The running scan is stopped before the new full scan starts.
                    conn.stopScan()
                    conn.startFullScan(context, vendors, scanCallback, isFeatureSupported)
                    // After one restart, further restarts do nothing until a new context is stored
                    // in contextRef.
                    contextRef?.clear()
                }
            }
        }
    }

    override fun close()
    {
        // The scan is stopped and the references are dropped before the base class closes.
        bleConnection?.stopScan()
        bleConnection = null
        contextRef = null

        super.close()
    }


}
