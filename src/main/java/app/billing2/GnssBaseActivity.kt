/*
 * Runs the permission-gated start sequence for a GNSS reader and is the base for screens that use
 * it. When the service connects, startGnss asks the bound service to open the reader with the
 * configured settings. A NotGranted result sends control to startReader, which branches by
 * connection type into the Bluetooth, BLE, USB or fine-location checks, and each branch re-enters
 * startGnss once everything it needs is granted. A permission check that returns null ends the
 * current call, and onPermissionGranted maps the request code back to the step that asked, so the
 * same chain resumes. Alongside this, the activity listens for USB attach and detach while it
 * exists and records on create whether it runs in TV mode.
 */
package app.billing2

import android.app.UiModeManager
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.hardware.usb.UsbManager
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.billing.BillingManager
import app.core.ConnectionType
import app.gps.AppModelHolder
import app.gps.GnssState
import app.gps.LicenceModel
import app.gps.UsbPermissionCallback
import app.retry.AlertDialogBuilder
import de.eltarix.gpsconnector.R
import de.eltarix.gpsconnector.main.MainSvc
import de.eltarix.lib.base.activity.BaseActivity
import de.eltarix.lib.base.activity.IfcFragmentActivity
import de.eltarix.lib.base.activity.IfcServiceActivity
import de.eltarix.lib.base.svc.SvcBase
import de.eltarix.lib.base.svc.SvcBinder
import de.eltarix.lib.core.bt.BtConnection
import de.eltarix.lib.core.mock.MockProvider
import de.eltarix.lib.core.usb.UsbPermission
import de.eltarix.lib.tracelog.Logger
import de.eltarix.lib.utils.rapi.RApiError
import de.eltarix.lib.utils.view.AlertBox
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Subclasses supply initContent, which onCreate calls last, after the USB receiver is registered
 * and isTv is set, so content setup can already read isTv.
 */
abstract class GnssBaseActivity(backAction: BaseActivity.BackAction) : BaseActivity(backAction),
    IfcFragmentActivity, IfcServiceActivity {

    /**
     * Closed and cleared in onStop, so after every stop it is null until something assigns a new
     * one.
     */
    @JvmField var listener: BillingManager? = null
    @JvmField var isTv = false
    /**
     * Written by every startBle call and read by onPermissionGranted, so a BLE grant resumes with
     * the fullInit value of the most recent attempt.
     */
    private var bleFullInit = false
    /**
     * Shared model holding the bound service and the unit settings; startGnss keeps retrying while
     * its mainService is null.
     */
    @JvmField val appState: LicenceModel = AppModelHolder.appModel
    /**
     * Registered in onCreate and unregistered in onDestroy, so it is active for the whole created
     * lifetime of the activity.
     */
    val usbReceiver = EventReceiver(this, 0)


    abstract fun initContent()
    override fun createSvcIntent() = Intent(this, MainSvc::class.java)
    override fun createSvcBinder() = SvcBinder(false)


    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.INSTANCE.fe()
        super.onCreate(savedInstanceState)

        // Register a broadcast receiver to get notified when a USB device is attached or detached
        val filter = IntentFilter().apply {
            addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
            addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
        }
        registerReceiver(usbReceiver, filter)


        // The safe cast gives null if the service is unavailable, and comparing with == true makes
        // a null mode count as not TV.
        val mgr = getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
        val mode = mgr?.currentModeType
        isTv = mode?.equals(Configuration.UI_MODE_TYPE_TELEVISION) == true
        Logger.INSTANCE.d("[AdsMgr] Mode=${mode ?: "null"} TV=$isTv")

        initContent()
    }

    override fun onDestroy() {
        // Unregister the USB receiver
        unregisterReceiver(usbReceiver)
        super.onDestroy()
    }


    override fun createRApiAlert(errInfo: RApiError): AlertBox = AlertBox()
        .createMsg(this, R.style.AlertBoxTheme, getString(R.string.help_link_hints1), errInfo.errorText)

    override fun onSvcConnected(service: SvcBase) {
        // Binding the service is what starts the whole reader start chain.
        startGnss()
    }

    override fun onSvcDisconnected(service: SvcBase) {
        Logger.INSTANCE.fe()
    }

    /**
     * Called when the BLE permissions are granted outside of a full start.
     */
    open fun onReady(activity: GnssBaseActivity) {}

    override fun onStop() {
        listener?.close()
        listener = null
        super.onStop()
    }


    /**
     * Continues the start sequence after the system granted a requested permission.
     */
    override fun onPermissionGranted(requestCode: Int, permission: String): Boolean {
        // Ask for the next permission ..
        @Suppress("KotlinConstantConditions")
        when (requestCode) {
            // A fine-location grant re-runs startReader, which checks again by connection type
            // before reaching startGnss.
            PERMISSION_ACCESS_FINE_LOCATION -> startReader()
            PERMISSION_MOCKING              -> startMocking()
            // A grant resumes BLE with the fullInit of the attempt that asked, so a full start
            // still ends in startGnss and any other start in onReady.
            PERMISSION_BLUETOOTH_SCAN       -> startBle(bleFullInit)
            PERMISSION_BLUETOOTH_CONNECT    -> startBle(bleFullInit)
            PERMISSION_BLE_ACCESS_FINE      -> startBle(bleFullInit)
            PERMISSION_BT_CONNECT           -> startBtConnection()
            PERMISSION_BT_SCAN              -> startBtConnection()
            // This code is requested only from hasForegroundPermissions, so its grant continues
            // with startAppService.
            PERMISSION_FOREGROUND_SRV       -> startAppService()
            else                            -> return false
        }
        // True tells the caller the code was handled; unknown codes return false above.
        return true
    }

    /**
     * Checks the fine-location permission that the foreground service needs.
     */
    override fun hasForegroundPermissions(): Boolean? {
        // Ask for the permission explicitly by the user via UI interrupt
        return if (hasPermissionAccessFine()) true else {
            // Hands back whatever the check returns under the foreground-service code, so a later
            // grant is routed to startAppService.
            Logger.INSTANCE.d("fg-svc: fine-loc permission")
            checkPermissionAccessFine(PERMISSION_FOREGROUND_SRV)
        }
    }

    fun startBle(fullInit: Boolean) {
        // Stored before any early return so that a grant arriving later resumes with this value.
        bleFullInit = fullInit
        if (!ensureBluetoothEnabled()) return

        // A null result ends this call, and the grant re-runs startBle from the top. For example,
        // if scan returns true and connect returns null, granting code 4 calls startBle again,
        // which finds scan true, connect true and then checks location.
        val hasScan = checkPermissionBluetoothScan(PERMISSION_BLUETOOTH_SCAN) ?: return
        if (java.lang.Boolean.FALSE.equals(hasScan)) {
            Logger.INSTANCE.e("[BLE] Scan-Permission not granted")
            return
        }

        val hasConn = checkPermissionBluetoothConnect(PERMISSION_BLUETOOTH_CONNECT) ?: return
        if (java.lang.Boolean.FALSE.equals(hasConn)) {
            Logger.INSTANCE.e("[BLE] Connect-Permission not granted")
            return
        }

        // Below Android 12 (S), BLE scanning also needs fine location; from S on, the scan and
        // connect permissions are enough.
        val hasLoc = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) checkPermissionAccessFine(
            PERMISSION_BLE_ACCESS_FINE
        ) else true
        if (hasLoc == null) return
        if (java.lang.Boolean.FALSE.equals(hasLoc)) {
            Logger.INSTANCE.e("[BLE] Access-Fine-Permission not granted")
            return
        }

        // A full start opens the reader; any other start only notifies the subclass through
        // onReady.
        if (fullInit) startGnss() else onReady(this)
    }


    fun startBtConnection() {
        // Uses its own scan and connect codes, so grants come back to startBtConnection rather
        // than to startBle.
        if (!ensureBluetoothEnabled()) return

        val has = checkPermissionBluetoothScan(PERMISSION_BT_SCAN) ?: return
        if (java.lang.Boolean.FALSE.equals(has)) {
            Logger.INSTANCE.e("[BTC] Scan-Permission not granted")
            return
        }

        val has2 = checkPermissionBluetoothConnect(PERMISSION_BT_CONNECT) ?: return
        if (java.lang.Boolean.FALSE.equals(has2)) {
            Logger.INSTANCE.e("[BTC] Connect-Permission not granted")
            return
        }

        startGnss()
    }


    /**
     * Checks the permissions that the wanted connection type needs; requests USB access if necessary.
     */
    fun startReader() {
        val gpsSettings = appState.unitNames
        when (gpsSettings.connectionType) {
            ConnectionType.BluetoothSPP  -> {
                startBtConnection()
            }

            ConnectionType.BluetoothLE   -> startBle(true)

            ConnectionType.DeviceUSB     -> {
                // Without a bound service or a USB manager this branch returns and does nothing
                // more.
                val svc = appState.mainService ?: return
                val usbMgr = svc.usbConnection?.usbMgr ?: return
                val deviceList = usbMgr.deviceList
                Logger.INSTANCE.d("USB dev count: ${deviceList.size}")
                for (device in deviceList.values) {
                    val vendorId = device.vendorId
                    Logger.INSTANCE.d("${device.deviceName}: 0x%X-0x%X", vendorId, device.productId)
                    // 0 accepts any vendor
                    val wantedVendor = MainSvc.usbVendorId(gpsSettings.chipVendor)
                    // Only the first device that matches gets a permission request; the return
                    // after the try ends the loop even if the request throws. If no device
                    // matches, nothing happens.
                    if (wantedVendor == 0 || wantedVendor == vendorId) {
                        try {
                            Logger.INSTANCE.d("Request USB permission")
                            // The answer comes back through UsbPermissionHandler, not through
                            // onPermissionGranted.
                            UsbPermission().requestPermission(
                                svc.baseContext,
                                usbMgr,
                                device,
                                UsbPermissionCallback(UsbPermissionHandler(this, 0)))
                        } catch (e: Exception) {
                            Logger.INSTANCE.ex(e)
                        }
                        return
                    }
                }
            }

            else                         -> {
                // other connection types need the fine-location permission
                val hasLoc = checkPermissionAccessFine(PERMISSION_ACCESS_FINE_LOCATION)
                // A null result does nothing here; the grant of the fine-location code re-enters
                // startReader.
                if (java.lang.Boolean.FALSE.equals(hasLoc))
                    Logger.INSTANCE.e("[Reader.start] Access permission not granted")
                else if (java.lang.Boolean.TRUE.equals(hasLoc))
                    startGnss()
            }
        }
    }


    /**
     * Provide an alert function that starts the system dialog otherwise.
     */
    override fun showPermissionUI(requestId: Int, permission: String): Boolean {
        // Only the post-notification request gets a custom dialog first; returning false leaves
        // any other request to the default UI.
        return when (requestId) {
            PERMISSION_POST_NOTIFICATIONS -> {
                val title = getString(R.string.permission_request_dialog)
                val hint = getString(R.string.permission_post_no_fgs)
                val button = getString(R.string.help_link_settings)
                AlertDialogBuilder(this, null, 0).showConfirm(
                    title,
                    hint,
                    button
                ) { _, _ -> checkPermissionPostNotifications(PERMISSION_POST_NOTIFICATIONS, false) }
                true
            }

            else                          -> false
        }
    }


    /**
     * Only the Ok state lets the caller continue. NotEnabled opens the system enable request and
     * returns false, and nothing in this method restarts the chain after the user answers.
     */
    fun ensureBluetoothEnabled() = when (BtConnection(null).isBtEnabled(this)) {
        BtConnection.State.NotAvailable -> {
            val message = getString(R.string.bt_not_available)
            AlertDialogBuilder(this, null, 0).showMessage(message)
            false
        }

        BtConnection.State.NotEnabled -> {
            try {
                val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            } catch (e: Exception) {
                Logger.INSTANCE.ex(e)
                // Shown, for example, when no activity can handle the enable request.
                Toast.makeText(this, getString(R.string.other_no_intent), Toast.LENGTH_LONG).show()
            }

            false
        }

        BtConnection.State.Ok       -> true

        else                        -> false
    }


    fun startMocking() {
        val svc = appState.mainService
        // The whole method does nothing while no service is bound.
        svc?.run {
            val conType = appState.unitNames.connectionType
            // Inside run, this is the service, so the service is passed as the first argument.
            val grantState = this.startMockProvider(this, conType)
            when (grantState) {
                MockProvider.MockingState.NotGranted -> {
                    Logger.INSTANCE.d("mocking: access permission")
                    // If fine location is already granted, the provider is started a second time
                    // right away; otherwise a later grant of the mocking code re-enters
                    // startMocking.
                    val granted = checkPermissionAccessFine(PERMISSION_MOCKING)
                    if (java.lang.Boolean.TRUE.equals(granted)) {
                        this.startMockProvider(this, conType)
                    }
                }

                else -> {
                    Logger.INSTANCE.d("mocking: $conType $grantState")
                }
            }
        }
    }


    fun startGnss() {
        val svc = appState.mainService
        if (svc == null) {
            // the service is not bound yet: try again later
            lifecycleScope.launch {
                // Each retry launches in lifecycleScope, so the 500 ms polling stops when the
                // activity's lifecycle ends.
                delay(500)
                startGnss()
            }
        } else {
            val gpsSettings = appState.unitNames
            Logger.INSTANCE.d("startGNSS: wanted=${gpsSettings.connectionType}")
            // The returned state decides whether to set up mocking and notifications, ask for
            // permissions, or only log.
            val state = svc.startReader(gpsSettings)
            when (state) {
                GnssState.Opened -> {
                    // start or stop mocking as configured
                    if (gpsSettings.mockSet)
                    {   Logger.INSTANCE.d("start mocking")
                        startMocking()
                    }
                    else {
                        // Stays Failed only if mainService is null at this point. If no provider
                        // exists, the result counts as Ok, and the reference is cleared either
                        // way.
                        var mockState = MockProvider.MockingState.Failed
                        appState.mainService?.run {
                            mockState = mockProvider?.stopMockProvider()
                                ?: MockProvider.MockingState.Ok
                            mockProvider = null
                        }
                        Logger.INSTANCE.d("stop mocking: $mockState")
                    }
                    // ask for the permission to post notifications
                    if (!hasPermissionPostNotifications()) {
                        // Simulation skips the notification request; the other types pass true
                        // here, while the dialog's confirm passes false.
                        if (gpsSettings.connectionType != ConnectionType.Simulation)
                            checkPermissionPostNotifications(PERMISSION_POST_NOTIFICATIONS, true)
                    }
                }

                GnssState.NotGranted -> {
                    // startReader ends in startGnss again once the permissions of the connection
                    // type are granted.
                    startReader()
                }

                else -> Logger.INSTANCE.e("startGNSS: state=$state")
            }
        }
    }


    private companion object {
        /**
         * The codes must stay distinct because onPermissionGranted dispatches on them; BLE and
         * Bluetooth SPP use separate scan and connect codes so each grant resumes its own path.
         */
        const val PERMISSION_ACCESS_FINE_LOCATION = 1
        const val PERMISSION_MOCKING = 2
        const val PERMISSION_BLUETOOTH_SCAN = 3
        const val PERMISSION_BLUETOOTH_CONNECT = 4
        const val PERMISSION_BLE_ACCESS_FINE = 5
        const val PERMISSION_BT_CONNECT = 6
        const val PERMISSION_BT_SCAN = 7
        const val PERMISSION_POST_NOTIFICATIONS = 8
        const val PERMISSION_FOREGROUND_SRV = 9
    }
}
