/*
 * Runs a Bluetooth LE link to a GNSS receiver on top of BtConnection: scanning for devices,
 * opening a GATT connection, stepping it through an init sequence and then moving data both ways.
 * Scan callbacks land in onBleScanResult, which keeps scanResults unique per address and reports
 * to the IBleScanCallback. openGatt resets state and defers the connect. The GATT callback then
 * drives discovery, MTU, PHY and notification setup one step at a time through m_NextInit and
 * nextInitCommand, with delayed watchdog posts standing in for callbacks that never arrive.
 * Notifications go as raw bytes to the NMEA server, while writeRawData splits outgoing data into
 * MTU-sized blocks sent one after another, each write callback releasing the next. Failure paths,
 * except the missed-connect watchdog, call close before reporting to the IBleGattCallback, and
 * delayed work runs on mainHandler through companion helpers that take the instance as a
 * parameter.
 */
package de.eltarix.lib.core.bt

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.bluetooth.BluetoothStatusCodes
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import de.eltarix.lib.base.activity.ActivityHelpers
import de.eltarix.lib.core.nmea.IpcNMEAServer
import de.eltarix.lib.tracelog.Logger

import java.util.UUID

/**
 * Lint's missing-permission check is off for the whole class; runtime permission checks are made
 * by hasPermissions, which openGatt and checkScanStart call before connecting or scanning.
 */
@SuppressLint("MissingPermission")
class BtBleConnection(server: IpcNMEAServer?): BtConnection(server) {

    object Constants {
        /**
         * Default ATT MTU of a fresh BLE link; with the 3-byte ATT header it leaves 20 bytes per
         * block in splitUpAndAddToQueue until an MTU change is reported, and openGatt restores it
         * before each connection.
         */
        const val BLE_MTU_STANDARD = 23
    }

    /**
     * Receiver families recognised by name prefix in getVendor; the vendor picks the UUIDs in
     * getVendorUUID, the MTU asked for in requestMTU and, for PPMGNSS only, the write path.
     * Unknown has no UUIDs, so its init fails at notifyForRead.
     */
    enum class GnssVendor {
        Unknown, QStarz, RaceBox, PPMGNSS
    }

    /**
     * Steps of the post-connect init sequence in the order nextInitCommand runs them; m_NextInit
     * holds the step whose completion is awaited, and Idle means no init is in progress.
     */
    enum class InitBLE {
        Idle,
        DiscoverSvc,
        RequestMTU,
        PreferredPhy,
        NotifyForRead,
    }

    /**
     * Receives connection results. onBleGattFailed gets the state in which the failure happened,
     * the GATT status and a retry count that rises with each failure and is reset by a successful
     * connection state change or a scan start.
     */
    interface IBleGattCallback {
        /**
         * Called from writeRawData with true when a sent block has waited 3000 ms or more for its
         * write callback; the connection is already closed by then.
         */
        fun onBleGattDoReconnect(reconnect: Boolean)
        /**
         * Called after a disconnect with success status, once close has run; nothing in this class
         * reconnects on its own.
         */
        fun onBleGattDisconnected()
        /**
         * Called from finishInit at the end of the init sequence, before any init string from
         * checkDeviceInit has been written.
         */
        fun onBleDeviceIsReady()
        fun onBleGattFailed(state: State, status: Int, retry: Int, device: BluetoothDevice?)
    }

    /**
     * Receives scan results from onBleScanResult; found is reported again for each update of an
     * address already known.
     */
    interface IBleScanCallback {
        fun onBleDeviceFound(result: ScanResult)
        fun onBleDeviceLost(result: ScanResult)
        /**
         * Return true to leave the scan as it is; any other answer makes the scan callback call
         * stopScan.
         */
        fun onBleScanFailed(errorCode: Int): Boolean
    }

    /**
     * Tracks whether a written block still waits for its write callback; callers synchronize on
     * the instance itself. A zero timestamp means nothing is outstanding.
     */
    data class SendStatus(private var m_SentTS: Long = 0,
                          private var m_Status: Status = Status.Idle) {
        enum class Status { Idle, WaitForAck }
        /**
         * Reports true only while waiting and once the wait reaches the timeout; waits over 100 ms
         * are logged on each call. Example with to=3000: sent 3200 ms ago gives true, 2500 ms ago
         * logs and gives false, 80 ms ago gives false without a log.
         */
        fun checkTimeout(to: Long): Boolean {
            var result = false
            if ((m_Status == Status.WaitForAck) && (m_SentTS > 0)) {
                val now = System.currentTimeMillis()
                val dmsec = now - m_SentTS
                if (dmsec > 100) {
                    Logger.INSTANCE.e("BLE status - wait for ack since: ${dmsec}ms")
                    result = (dmsec >= to)
                }
            }
            return result
        }
        /**
         * Clears the wait whatever the prior status; a callback arriving 100 ms or more after the
         * write is logged as delayed.
         */
        fun gotDataAck() {
            if ((m_Status == Status.WaitForAck) && (m_SentTS > 0)) {
                val to = System.currentTimeMillis() - m_SentTS
                if (to >= 100) {
                    Logger.INSTANCE.d("Delayed BLE data ack: ${to}ms")
                }
            }
            m_Status = Status.Idle
            m_SentTS = 0
        }
        /**
         * Stamps the current time; called after each write the stack accepts.
         */
        fun setWaitForAck() {
            m_Status = Status.WaitForAck
            m_SentTS = System.currentTimeMillis()
        }
    }

    /**
     * Selects which UUID getVendorUUID returns for a vendor.
     */
    enum class UUIDType {
        ServiceID, NotificationID, WriteDefaultID,
    }

    //----------------------------------------------------------------------------------------------
    private var m_BleGattAPI: BluetoothGatt? = null
    /**
     * Connection listener set by openGatt; close does not clear it, so failure reports made right
     * after close still reach it.
     */
    private var m_BleGattCBL: IBleGattCallback? = null
    /**
     * Scan listener; set at scan start and cleared by stopScan and by a scan start that throws.
     */
    private var m_BleScanCBL: IBleScanCallback? = null
    /**
     * Write-without-response characteristic for outgoing blocks; set only by
     * getPPMCharacteristicRTCM, so for other vendors writeNextDataBlock sends nothing. Nulled by
     * close.
     */
    private var m_ChartixRTCM: BluetoothGattCharacteristic? = null
    /**
     * Failure count handed to onBleGattFailed; it is pre-incremented, so the first failure reports
     * 1.
     */
    private var m_GattRetry = 0
    /**
     * Blocks a second scan in checkScanStart and makes stopScan do nothing while false.
     */
    private var m_IsScanning = false
    /**
     * Generation counter raised by each close; the 15 s connect watchdog acts only if the value it
     * captured still matches, so closing or reopening disarms earlier watchdogs.
     */
    private var m_MissConnectID = 0
    private var m_GnssVendor = GnssVendor.Unknown
    /**
     * Vendors a full scan accepts; an empty list accepts every device.
     */
    private val m_ScanVendors = mutableListOf<GnssVendor>()
    /**
     * Current init step; callbacks and watchdogs advance the init only when it matches their step,
     * so whichever of the two comes second is ignored.
     */
    private var m_NextInit = InitBLE.Idle
    /**
     * MTU used for block sizes; only positive values passed to onMtuChanged replace it.
     */
    private var m_MtuValue = Constants.BLE_MTU_STANDARD
    //----------------------------------------------------------------------------------------------
    val scanResults = mutableListOf<ScanResult>()
    //----------------------------------------------------------------------------------------------
    protected var m_ConnectState: State = State.Ok
    /**
     * Ack tracking for the send chain, also used as its own lock.
     */
    protected var m_SendStatus = SendStatus()
    //----------------------------------------------------------------------------------------------

    private val m_ScanCallback = object : ScanCallback() {
        // Batched results, delivered when a report delay is set, are treated as all-matches, so
        // they add or update entries and never remove them.
        override fun onBatchScanResults(results: MutableList<ScanResult>?) {
            results?.forEach { result ->
                onBleScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result)
            }
        }
        override fun onScanFailed(errorCode: Int) {
            Logger.INSTANCE.e("BLE scan error: $errorCode")
            // This error code only gets an extra log line; the listener decision below applies to
            // every code.
            if (errorCode == ScanCallback.SCAN_FAILED_FEATURE_UNSUPPORTED)
                Logger.INSTANCE.e("Scan failed: Feature not supported!")
            // stop the scan unless the listener handles the failure
            if (m_BleScanCBL?.onBleScanFailed(errorCode) != true) {
                stopScan()
            }
        }
        // Single results keep their callback type, so match-lost reports reach the removal branch.
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            onBleScanResult(callbackType, result)
        }
    }

    /**
     * GATT callbacks; follow-up writes are posted to mainHandler rather than issued inside the
     * callback, and shared send state is locked.
     */
    private val m_GattCallback = object : BluetoothGattCallback() {

        // Success resets the retry count and state; connected starts service discovery,
        // disconnected closes and tells the listener.
        override fun onConnectionStateChange(g: BluetoothGatt?, status: Int, newState: Int) {
            if (BluetoothGatt.GATT_SUCCESS == status) {
                m_GattRetry = 0
                m_ConnectState = State.Ok
                when (newState) {
                    BluetoothProfile.STATE_CONNECTED -> onGattConnected()
                    BluetoothProfile.STATE_DISCONNECTED -> onGattDisconnected()
                    else -> Logger.INSTANCE.d("GATT connection state: $newState")
                }
            } else {
                Logger.INSTANCE.e("Error $status on ${btDevice?.address}")
                // m_ConnectState is read before close resets it to Ok, so the listener learns in
                // which state the link failed: Connecting for a refused connect, Ok for a failure
                // after the link was up.
                val failedState = m_ConnectState
                close()
                m_BleGattCBL?.onBleGattFailed(failedState, status, ++m_GattRetry, g?.device)
            }
        }

        // Every outcome, including not supported, advances the init through onPhyChanged, so the
        // PHY request never blocks the sequence.
        override fun onPhyUpdate(gatt: BluetoothGatt?, txPhy: Int, rxPhy: Int, status: Int) {
            when (status) {
                BluetoothGatt.GATT_SUCCESS ->
                    Logger.INSTANCE.d("GATT: phy updated: tx=$txPhy rx=$rxPhy")
                BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED ->
                    Logger.INSTANCE.d("GATT: failed to update phy [not_supported]")
                else ->
                    Logger.INSTANCE.d("GATT: failed to update phy status=$status")
            }
            onPhyChanged()
        }

        // The reported mtu is handed on whatever the status; onMtuChanged ignores non-positive
        // values and advances the init.
        override fun onMtuChanged(gatt: BluetoothGatt?, mtu: Int, status: Int) {
            if (BluetoothGatt.GATT_SUCCESS != status)
                Logger.INSTANCE.d("GATT: failed to change mtu=$mtu status=$status")
            onMtuChanged(mtu)
        }

        // Logs each service and characteristic with its property bits in hex, then continues the
        // init only if discovery was the awaited step, so a repeated discovery result does not
        // rerun later steps.
        override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
            if (BluetoothGatt.GATT_SUCCESS == status) {
                val svcCount = gatt?.services?.size
                val address = gatt?.device?.address
                Logger.INSTANCE.d("GATT: $svcCount services for $address")
                gatt?.services?.forEach { svc ->
                    Logger.INSTANCE.d("Service ${svc.uuid}")
                    svc.characteristics.forEach { characteristic ->
                        val name = characteristic.uuid
                        val mode = String.format("%02X", characteristic.properties)
                        Logger.INSTANCE.d("|> ${name} [P=0x${mode}]")
                    }
                }
                if (InitBLE.DiscoverSvc == m_NextInit)
                    nextInitCommand()
            } else {
                Logger.INSTANCE.e("[GATT] Failed to discover services: error=$status")
                close()
                m_BleGattCBL?.onBleGattFailed(State.Failed, status, ++m_GattRetry, gatt?.device)
            }
        }

        // Descriptor writes are made only by setGattNotification, so success here finishes the
        // init through onReadNotificationSet; a failure closes the link and reports it.
        override fun onDescriptorWrite(g: BluetoothGatt?, d: BluetoothGattDescriptor?, status: Int) {
            Logger.INSTANCE.d("Descriptor written: status=${status} uuid=${d?.uuid ?: 0}")
            if (BluetoothGatt.GATT_SUCCESS == status) {
                onReadNotificationSet()
            } else {
                close()
                m_BleGattCBL?.onBleGattFailed(State.Failed, status, ++m_GattRetry, g?.device)
            }
        }

        // Older callback form: below Android 13 it forwards a copy of the characteristic's value
        // to the three-argument overload; from Android 13 on it does nothing, as the stack calls
        // that overload directly.
        @Deprecated("Deprecated in Java")
        override fun onCharacteristicChanged(gatt: BluetoothGatt?,
                                             characteristic: BluetoothGattCharacteristic?) {
            if (Build.VERSION_CODES.TIRAMISU > Build.VERSION.SDK_INT) {
                if ((null != gatt) && (null != characteristic)) {
                    characteristic.value?.let { value ->
                        onCharacteristicChanged(gatt, characteristic, value.clone())
                    }
                }
            }
        }

        // Each non-empty notification is passed unparsed, with its full length, to the server
        // returned by nmeaServer.get(); a null there drops the data.
        override fun onCharacteristicChanged(gatt: BluetoothGatt,
                                             characteristic: BluetoothGattCharacteristic,
                                             value: ByteArray) {

            if (value.isEmpty()) {
                Logger.INSTANCE.e("BLE received: zero bytes")
            } else {
                // forward received data to the NMEA server
                nmeaServer.get()?.feedExternalRawData(value, value.size)
            }
        }

        // Each write callback counts as the ack for the block at the head of the queue, which is
        // removed only on success; the next block is then posted, so blocks go out one after
        // another.
        override fun onCharacteristicWrite(gatt: BluetoothGatt?,
                                           characteristic: BluetoothGattCharacteristic?,
                                           status: Int) {
            // The ack is recorded before the status is checked, so even a failed write ends the
            // wait that writeRawData times.
            synchronized(m_SendStatus) {
                m_SendStatus.gotDataAck()
            }

            if (BluetoothGatt.GATT_SUCCESS != status) {
                Logger.INSTANCE.e("Sent to ${characteristic?.uuid}: error=$status")
                // the block stays in the queue and is sent again
                mainHandler.postDelayed({postWriteNextBlockFirst(this@BtBleConnection)}, 50)
            } else {
                synchronized(sendDataQueue) {
                    // The isEmpty check covers a queue that close cleared while the write was in
                    // flight.
                    if (!sendDataQueue.isEmpty()) sendDataQueue.removeAt(0)
                    if (!sendDataQueue.isEmpty()) {
                        // when a block delay is set then we wait that long till we process the next block
                        if (0 >= sendDataBlockDelay)
                            mainHandler.post { postWriteNextBlock(this@BtBleConnection) }
                        else
                            mainHandler.postDelayed({ postWriteNextBlockSecond(this@BtBleConnection) }, sendDataBlockDelay)
                    }
                }
            }
        }

        // These three helpers each just call writeNextDataBlock; they differ only in which posting
        // site uses them.
        private fun postWriteNextBlockFirst(obj: BtBleConnection) {
            obj.writeNextDataBlock()
        }
        private fun postWriteNextBlockSecond(obj: BtBleConnection) {
            obj.writeNextDataBlock()
        }
        private fun postWriteNextBlock(obj: BtBleConnection) {
            obj.writeNextDataBlock()
        }
    }

    //----------------------------------------------------------------------------------------------
    private fun checkScanStart(context: Context): State {
        // A running scan is refused; otherwise a non-Ok adapter state from isBtEnabled is returned
        // before permissions are checked.
        if (m_IsScanning) {
            Logger.INSTANCE.e("BLE scan is already active")
            return State.Failed
        }
        val btEnabled = isBtEnabled(context)
        return when {
            State.Ok != btEnabled ->
                btEnabled
            !hasPermissions(context) ->
                State.NotGranted
            else ->
                State.Ok
        }
    }

    /**
     * Only marks the state Connecting and posts the real connect 100 ms later; the outcome arrives
     * through onConnectionStateChange or the failure path in openGattDeferred.
     */
    private fun connectGatt(context: Context, device: BluetoothDevice): State {
        Logger.INSTANCE.d("GATT connect to ${m_GnssVendor}|${device.address}")
        m_ConnectState = State.Connecting
        mainHandler.postDelayed({ openGattDeferred(this, device, context) }, 100)
        return m_ConnectState
    }

    /**
     * attempt counts discovery tries. Bonding waits re-enter with the same attempt, while refused
     * discoverServices calls re-enter with attempt + 1 from discoverServicesRetry; attempt 6
     * closes the link and reports GATT_FAILURE.
     */
    private fun discoverServices(attempt: Int) {
        // Sets the awaited step so onServicesDiscovered continues the init.
        if (InitBLE.DiscoverSvc != m_NextInit) {
            m_NextInit = InitBLE.DiscoverSvc
        }
        if (BluetoothDevice.BOND_BONDING == m_BleGattAPI?.device?.bondState) {
            val address = m_BleGattAPI?.device?.address ?: ""
            Logger.INSTANCE.d("GATT: $address is bonding - wait for recall")
            mainHandler.postDelayed({ discoverServicesDeferred(this, attempt) }, 1000)
        } else if (attempt > 5) {
            Logger.INSTANCE.d("GATT discoverServices failed too often - close")
            // btDevice is saved because close sets it to null before the listener is called.
            val savedDevice = btDevice
            close()
            m_BleGattCBL?.onBleGattFailed(State.Failed, BluetoothGatt.GATT_FAILURE, ++m_GattRetry, savedDevice)
        } else {
            // longer delay before service discovery for bonded devices up to Android 7
            val delay = if ((BluetoothDevice.BOND_BONDED != m_BleGattAPI?.device?.bondState)
                || (Build.VERSION_CODES.N < Build.VERSION.SDK_INT)) 100L else 1000L
            mainHandler.postDelayed({ discoverServicesRetry(this, attempt) }, delay)
        }
    }

    /**
     * Below Android 6 nothing is checked; from Android 12 both scan and connect permissions are
     * needed, in between fine location. The first missing one is logged.
     */
    private fun hasPermissions(context: Context): Boolean {
        return if (Build.VERSION_CODES.M > Build.VERSION.SDK_INT) true else {
            if (Build.VERSION_CODES.S <= Build.VERSION.SDK_INT) {
                when {
                    PackageManager.PERMISSION_GRANTED != ActivityHelpers.checkBluetoothScanPermission(context) -> {
                        Logger.INSTANCE.e("BLUETOOTH_SCAN not granted"); false
                    }
                    PackageManager.PERMISSION_GRANTED != ActivityHelpers.checkBluetoothConnectPermission(context) -> {
                        Logger.INSTANCE.e("BLUETOOTH_CONNECT not granted"); false
                    }
                    else -> {
                        true
                    }
                }
            } else {
                if (PackageManager.PERMISSION_GRANTED != ActivityHelpers.checkContextFineLocationPermission(context)) {
                    Logger.INSTANCE.e("ACCESS_FINE not granted"); false
                } else {
                    true
                }
            }
        }
    }

    /**
     * Last init step: sets m_NextInit back to Idle, prepares the PPM write path, schedules any
     * device init string and reports ready at once.
     */
    private fun finishInit() {
        m_NextInit = InitBLE.Idle

        // PPM receivers: fetch the RTCM write characteristic and slow down the block sending
        if (BtBleConnection.GnssVendor.PPMGNSS == m_GnssVendor) {
            getPPMCharacteristicRTCM()
            // Pause between blocks, applied in onCharacteristicWrite.
            sendDataBlockDelay = 20L
            Logger.INSTANCE.d("Set RTK send delay to ${sendDataBlockDelay}ms")
        }

        // A non-null result from checkDeviceInit is sent as UTF-8 bytes through writeRawData after
        // 500 ms.
        val initData = checkDeviceInit()
        if (null != initData) {
            mainHandler.postDelayed({ writeInitDataDeferred(this, initData) }, 500)
        }

        m_BleGattCBL?.onBleDeviceIsReady()
    }

    /**
     * Looks up the PPMGNSS service and write characteristic and keeps it only when it supports
     * write without response, returning whether it was kept; the field is cleared first, so a
     * failed lookup leaves no old handle.
     */
    private fun getPPMCharacteristicRTCM(): Boolean {
        m_ChartixRTCM = null
        val serviceID = getVendorUUID(GnssVendor.PPMGNSS, UUIDType.ServiceID)
        val writeID = getVendorUUID(GnssVendor.PPMGNSS, UUIDType.WriteDefaultID)
        if ((null == serviceID) || (null == writeID)) {
            Logger.INSTANCE.e("Invalid UUID (Service|Write) for vendor PPM")
        } else {
            Logger.INSTANCE.d("Get PPM-RTK write-characteristic: $serviceID|$writeID")
            val characteristic = m_BleGattAPI?.getService(serviceID)?.getCharacteristic(writeID)
            // The infix and binds tighter than !=, so this tests the WRITE_NO_RESPONSE bit; a
            // missing characteristic gives properties 0 and fails the test.
            if (0 != (characteristic?.properties ?: 0) and BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) {
                m_ChartixRTCM = characteristic
                return true
            } else {
                Logger.INSTANCE.e("PROPERTY_WRITE_NO_RESPONSE not supported: $serviceID|$writeID")
            }
        }
        return false
    }

    /**
     * Fixed UUID table per vendor and type; null means the vendor has no such UUID, as for Unknown
     * and for a write UUID of QStarz or RaceBox. QStarz and RaceBox share the service UUID but
     * differ in the notification UUID.
     */
    private fun getVendorUUID(vendor: GnssVendor, type: UUIDType): UUID? {
        var result: UUID? = null

        when (type) {
            UUIDType.ServiceID -> when (vendor) {
                GnssVendor.QStarz   -> result = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e")
                GnssVendor.RaceBox  -> result = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e")
                GnssVendor.PPMGNSS  -> result = UUID.fromString("569a1101-b87f-490c-92cb-11ba5ea5167c")
                GnssVendor.Unknown -> result = null
            }
            UUIDType.NotificationID -> when (vendor) {
                GnssVendor.QStarz   -> result = UUID.fromString("6e400004-b5a3-f393-e0a9-e50e24dcca9e")
                GnssVendor.RaceBox  -> result = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e")
                GnssVendor.PPMGNSS  -> result = UUID.fromString("569a2000-b87f-490c-92cb-11ba5ea5167c")
                GnssVendor.Unknown -> result = null
            }
            UUIDType.WriteDefaultID -> when (vendor) {
                GnssVendor.QStarz   -> result = null
                GnssVendor.RaceBox  -> result = null
                GnssVendor.PPMGNSS  -> result = UUID.fromString("569a2001-b87f-490c-92cb-11ba5ea5167c")
                GnssVendor.Unknown -> result = null
            }
        }

        return result
    }

    /**
     * Runs the step after the one just completed; each step first sets m_NextInit to itself, so
     * the chain is discovery, MTU, PHY, notification, finish. Called while Idle it only logs.
     */
    internal fun nextInitCommand() {
        Logger.INSTANCE.d("GATT next init cmd: old=${m_NextInit}")
        when (m_NextInit) {
            InitBLE.DiscoverSvc   -> requestMTU()               // services discovered
            InitBLE.RequestMTU    -> requestPhy()               // mtu was changed
            InitBLE.PreferredPhy  -> notifyForRead()            // phy was changed
            InitBLE.NotifyForRead -> finishInit()               // the last step
            else -> Logger.INSTANCE.e("Unknown init-command: $m_NextInit")
        }
    }

    /**
     * Missing vendor UUIDs end the connection with GATT_FAILURE; otherwise the registration is
     * posted to mainHandler.
     */
    private fun notifyForRead() {
        m_NextInit = InitBLE.NotifyForRead
        val serviceID = getVendorUUID(m_GnssVendor, UUIDType.ServiceID)
        val readID = getVendorUUID(m_GnssVendor, UUIDType.NotificationID)
        if ((null == serviceID) || (null == readID)) {
            Logger.INSTANCE.e("Invalid UUIDs for vendor $m_GnssVendor")
            val savedDevice = btDevice
            close()
            m_BleGattCBL?.onBleGattFailed(State.Failed, BluetoothGatt.GATT_FAILURE, ++m_GattRetry, savedDevice)
        } else {
            mainHandler.post { notifyForReadDeferred(this, serviceID, readID) }
        }
    }

    /**
     * Keeps scanResults unique per device address. Match-lost removes a known entry; any other
     * type adds a new device if the vendor filter allows it, or replaces a known one and reports
     * it as found again. Example: with a filter of RaceBox only, a first result whose name starts
     * with QSTARZ is ignored.
     */
    private fun onBleScanResult(callbackType: Int, result: ScanResult) {
        val resultIndex = scanResults.indexOfFirst { r -> r.device.address == result.device.address }
        when (callbackType) {
            ScanSettings.CALLBACK_TYPE_MATCH_LOST -> {
                Logger.INSTANCE.v("Lost: ${result.device.address}  ${result.device.name ?: "[unset]"}")
                if (-1 != resultIndex) {
                    scanResults.removeAt(resultIndex)
                    m_BleScanCBL?.onBleDeviceLost(result)
                }
            }
            else -> {
                if (-1 == resultIndex) {
                    Logger.INSTANCE.d("Found: ${result.device.address}  ${result.device.name ?: "[unset]"}, rssi=${result.rssi}")
                    // An empty vendor list, as after startSingleScan, accepts every result; a null
                    // name maps to Unknown.
                    if (m_ScanVendors.isEmpty() || m_ScanVendors.contains(getVendor(result.device.name))) {
                        scanResults.add(result)
                        m_BleScanCBL?.onBleDeviceFound(result)
                    } else {
                        Logger.INSTANCE.d("Ignore: ${result.device.name ?: "[unset]"}")
                    }
                } else {
                    Logger.INSTANCE.v("Update: ${result.device.address}  ${result.device.name ?: "[unset]"}, rssi=${result.rssi}")
                    scanResults[resultIndex] = result // update
                    m_BleScanCBL?.onBleDeviceFound(result) // inform user
                }
            }
        }
    }

    /**
     * Starts service discovery as attempt 1.
     */
    internal fun onGattConnected() {
        Logger.INSTANCE.d("GATT connected to ${btDevice?.address}")
        discoverServices(1)
    }

    /**
     * close also stops scanning and empties the send queue before the listener is told.
     */
    internal fun onGattDisconnected() {
        Logger.INSTANCE.d("GATT disconnected from ${btDevice?.address}")
        close()
        m_BleGattCBL?.onBleGattDisconnected() // let user decide about reconnect
    }

    /**
     * Reports a connect that never got a callback, but only while the state is still Connecting,
     * since any connection state callback has replaced it by then; the link is not closed here.
     */
    private fun onMissConnectCB(id: Int) {
        Logger.INSTANCE.d("Check missed GATT.Connect: IDs=${m_MissConnectID}:${id}  State=${m_ConnectState}")
        if (id != m_MissConnectID) return
        if (m_ConnectState == State.Connecting)
            m_BleGattCBL?.onBleGattFailed(State.Connecting, BluetoothGatt.GATT_FAILURE, ++m_GattRetry, btDevice)
    }

    /**
     * Zero marks a missing or refused MTU change and keeps the old value. The init advances only
     * while RequestMTU is awaited, so the real callback and the 250 ms watchdog advance it once
     * between them.
     */
    internal fun onMtuChanged(mtu: Int) {
        if (0 < mtu) {
            Logger.INSTANCE.d("MTU changed to $mtu")
            m_MtuValue = mtu
        }
        if (InitBLE.RequestMTU == m_NextInit) {
            nextInitCommand()
        }
    }

    /**
     * Advances only while PreferredPhy is awaited; called by the PHY callback, its watchdog and
     * directly below Android 8.
     */
    internal fun onPhyChanged() {
        if (InitBLE.PreferredPhy == m_NextInit) {
            nextInitCommand()
        }
    }

    /**
     * Advances only while NotifyForRead is awaited, which leads to finishInit.
     */
    internal fun onReadNotificationSet() {
        if (InitBLE.NotifyForRead == m_NextInit) {
            nextInitCommand()
        }
    }

    /**
     * Asks for 247 bytes on PPMGNSS and 185 otherwise; with 247 the block size becomes 244. A
     * refused request calls onMtuChanged(0), which moves on at once and keeps the old block size.
     */
    private fun requestMTU() {
        m_NextInit = InitBLE.RequestMTU
        val mtuValue = if (GnssVendor.PPMGNSS == m_GnssVendor) 247 else 185
        Logger.INSTANCE.d("request MTU $mtuValue")
        if (true != m_BleGattAPI?.requestMtu(mtuValue)) {
            Logger.INSTANCE.e("Unable to change MTU")
            onMtuChanged(0)
        } else {
            // Avoid that we are stuck in this state if the callback is not executed or because slow response.
            mainHandler.postDelayed({ requestMtuDeferred(this) }, 250)
        }
    }

    /**
     * Asks for LE 2M in both directions; whatever PHY results, the init path is the same.
     */
    private fun requestPhy() {
        m_NextInit = InitBLE.PreferredPhy

        // request high speed transmission LE 2M PHY
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Logger.INSTANCE.d("request PHY: tx=2 rc=2 opt=1")
            m_BleGattAPI?.setPreferredPhy(BluetoothDevice.PHY_LE_2M_MASK,
                BluetoothDevice.PHY_LE_2M_MASK, BluetoothDevice.PHY_OPTION_S2)
            // Watchdog: moves on after 250 ms if no PHY callback has done so.
            mainHandler.postDelayed({ requestPhyDeferred(this) }, 250)
        } else {
            onPhyChanged()
        }
    }

    /**
     * Enables notifications on the vendor's read characteristic, locally through
     * setCharacteristicNotification and then by writing ENABLE_NOTIFICATION_VALUE to the
     * descriptor below. GATT_SUCCESS means only that the write was started, its completion
     * arriving in onDescriptorWrite; otherwise GATT_REQUEST_NOT_SUPPORTED without the notify
     * property, GATT_READ_NOT_PERMITTED when local enabling fails, GATT_FAILURE in the other
     * cases.
     */
    private fun setGattNotification(serviceID: UUID, readID: UUID): Int {
        Logger.INSTANCE.d("Register notification: $serviceID|$readID")

        val service: BluetoothGattService? = m_BleGattAPI?.getService(serviceID)
        val characteristic: BluetoothGattCharacteristic? = service?.getCharacteristic(readID)

        if (null == characteristic) {
            Logger.INSTANCE.e("Characteristic not found: $serviceID|$readID")
        } else {
            // Tests the PROPERTY_NOTIFY bit; the infix and binds tighter than ==.
            if (0 == characteristic.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY) {
                Logger.INSTANCE.e("PROPERTY_NOTIFY not supported: $serviceID|$readID")
                return BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED
            } else if (m_BleGattAPI?.setCharacteristicNotification(characteristic, true) != true) {
                Logger.INSTANCE.e("Failed to set characteristic-notification: $serviceID|$readID")
                return BluetoothGatt.GATT_READ_NOT_PERMITTED
            } else {
                // get hold of descriptor to enable notification
                val defaultID = "00002902-0000-1000-8000-00805F9B34FB"
                val descriptor = characteristic.getDescriptor(UUID.fromString(defaultID))
                if (null == descriptor) {
                    Logger.INSTANCE.e("Invalid default descriptor UUID")
                } else {
                    // From Android 13 the value goes with the write call and a status code comes
                    // back; before, the value is set on the descriptor and the call returns a
                    // boolean.
                    if (Build.VERSION_CODES.TIRAMISU <= Build.VERSION.SDK_INT) {
                        val rcMode = m_BleGattAPI?.writeDescriptor(descriptor,
                            BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                        if ((null != rcMode) && (BluetoothStatusCodes.SUCCESS == rcMode)) {
                            return BluetoothGatt.GATT_SUCCESS
                        } else {
                            Logger.INSTANCE.e("Failed to write descriptor: rc=$rcMode")
                        }
                    } else {
                        @Suppress("DEPRECATION")
                        descriptor.characteristic.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                        @Suppress("DEPRECATION")
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                        if (true == m_BleGattAPI?.writeDescriptor(descriptor))
                            return BluetoothGatt.GATT_SUCCESS
                        else
                            Logger.INSTANCE.e("Failed to write descriptor")
                    }
                }
            }
        }

        return  BluetoothGatt.GATT_FAILURE
    }

    /**
     * Cuts data into blocks of at most MTU minus 3 bytes and appends them; empty input adds
     * nothing, and data that fits is queued as the same array without a copy. Example: MTU 247
     * gives 244, so 500 bytes become 244, 244 and 12, the last stop of 732 being cut to 500.
     */
    private fun splitUpAndAddToQueue(rawData: ByteArray,
                                     queue: ArrayList<ByteArray>) {

        val cnt = rawData.size
        val maxLen = m_MtuValue - 3 // ATT header: 1 byte opcode + 2 bytes handle

        if (cnt > maxLen) {
            var start = 0
            var stop  = 0
            while (start < cnt) {
                stop += maxLen
                if (stop > cnt)
                    queue.add(rawData.copyOfRange(start, cnt))
                else
                    queue.add(rawData.copyOfRange(start, stop))
                start = stop
            }
        } else if (cnt > 0) {
            queue.add(rawData)
        }
    }

    /**
     * Writes the head of the queue to the stored characteristic without removing it; removal
     * happens in onCharacteristicWrite. Nothing happens with an empty queue, no GATT handle or no
     * characteristic.
     */
    internal fun writeNextDataBlock() {

        // Only the peek is locked; the write itself runs outside the lock.
        val nextBlock = synchronized(sendDataQueue) { sendDataQueue.firstOrNull() }

        if (null != nextBlock) {
            m_BleGattAPI?.let { gatt ->
                m_ChartixRTCM?.let { cmt ->
                    var result = false
                    if (Build.VERSION_CODES.TIRAMISU <= Build.VERSION.SDK_INT) {
                        val bleCompat = gatt.writeCharacteristic(cmt, nextBlock,
                            BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE)
                        result = BluetoothStatusCodes.SUCCESS == bleCompat
                    } else {
                        @Suppress("DEPRECATION")
                        cmt.value = nextBlock
                        cmt.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                        @Suppress("DEPRECATION")
                        result = gatt.writeCharacteristic(cmt)
                    }
                    // An accepted write starts the ack timer that writeRawData checks.
                    if (result) {
                        synchronized(m_SendStatus) {
                            m_SendStatus.setWaitForAck()
                        }
                    } else {
                        Logger.INSTANCE.e("Error send data block to BLE - retry in 100ms")
                        // retry with a delay, the block stays in the queue
                        mainHandler.postDelayed({ writeNextBlockDeferred(this) }, 100)
                    }
                }
            }
        }
    }

    /**
     * Tears down the link and resets per-connection state; used by openGatt and by the error
     * paths. stopScan sits in finally so it runs even if closing GATT throws, and raising
     * m_MissConnectID disarms pending connect watchdogs. The listener, retry count and MTU are
     * kept.
     */
    fun close() {
        Logger.INSTANCE.fe()
        synchronized(sendDataQueue) {
            sendDataQueue.clear()
            // The characteristic is nulled under the queue lock, together with the queue.
            m_ChartixRTCM = null
        }
        try {
            m_BleGattAPI?.let { gatt ->
                gatt.close()
            }
        } catch (ex: Exception) {
            Logger.INSTANCE.e(ex, "closeGatt (err):")
        } finally {
            stopScan()
        }
        // defaults
        m_BleGattAPI = null
        btDevice = null
        m_GnssVendor = GnssVendor.Unknown
        m_NextInit = InitBLE.Idle
        m_ConnectState = State.Ok
        m_MissConnectID++
    }

    /**
     * Case-insensitive prefix match on the advertised name; null or other names give Unknown.
     */
    fun getVendor(deviceName: String?): GnssVendor {
        var result = GnssVendor.Unknown

        if (null != deviceName) {
            when {
                deviceName.startsWith("QSTARZ", true) ->
                    result =  GnssVendor.QStarz
                deviceName.startsWith("RACEBOX", true) ->
                    result =  GnssVendor.RaceBox
                deviceName.startsWith("PPMGNSS", true) ->
                    result =  GnssVendor.PPMGNSS
            }
        }
        return result
    }

    /**
     * True for names starting with RACEBOX that contain Micro with a space on each side, in any
     * case; for example RaceBox Micro 1234 matches, RaceBoxMicro does not.
     */
    fun isRaceBoxMicro(deviceName: String?): Boolean {
        return ((null != deviceName)
                && deviceName.startsWith("RACEBOX", true)
                && deviceName.contains(" Micro ", true))
    }

    /**
     * Returns NotGranted without touching state if permissions are missing; otherwise stops
     * scanning, closes any earlier link, resets the MTU and returns Connecting while the connect
     * is still pending.
     */
    fun openGatt(svcContext: Context, btDevice: BluetoothDevice, gattListener: IBleGattCallback): State {
        return if (!hasPermissions(svcContext)) {
            State.NotGranted
        } else {
            stopScan()
            close()
            m_MtuValue = Constants.BLE_MTU_STANDARD
            m_BleGattCBL = gattListener
            this.btDevice = btDevice
            // The vendor is fixed from the device name here and later picks UUIDs and MTU.
            m_GnssVendor = getVendor(btDevice.name)

            connectGatt(svcContext, btDevice)
        }
    }

    /**
     * Starts a low-latency scan without scanner filters; results are narrowed to bleVendors in
     * onBleScanResult. Returns the checkScanStart result, NotAvailable without a scanner, Failed
     * on an exception, else Ok.
     */
    fun startFullScan(appCtx: Context,
                      bleVendors: List<GnssVendor>,
                      scanListener: IBleScanCallback,
                      powerSave: Boolean): State {
        val chk = checkScanStart(appCtx)
        return if (chk != State.Ok) {
            chk
        } else {
            // Batched reports need both offloaded filtering and batching; a missing adapter counts
            // as unsupported.
            val isBSM: Boolean = btAdapter?.let { adapter ->
                adapter.isOffloadedFilteringSupported && adapter.isOffloadedScanBatchingSupported
            } ?: false

            if (!isBSM && powerSave) {
                Logger.INSTANCE.e("BLE scan delay feature is not supported - set reportDelay to 0")
            }
            // Example: powerSave with support gives 5000 ms batches through onBatchScanResults;
            // otherwise results come one by one.
            val reportDelay = if (powerSave && isBSM) 5000L else 0L
            val scanSettingsBuilder = ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setReportDelay(reportDelay)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                scanSettingsBuilder.let { sb ->
                    ActivityHelpers.withCallbackType(sb)
                    ActivityHelpers.withAggressiveMatchMode(sb)
                    ActivityHelpers.setNumOfMatchesThree(sb)
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                scanSettingsBuilder
                    .setLegacy(true)
            }

            try {
                // The retry count, vendor and old results are reset even if the scanner then
                // proves missing.
                m_GattRetry = 0
                m_GnssVendor =  GnssVendor.Unknown
                scanResults.clear()
                val scanner = btAdapter?.bluetoothLeScanner

                if (scanner == null) {
                    State.NotAvailable
                } else {
                    m_ScanVendors.clear()
                    bleVendors.forEach {
                        m_ScanVendors.add(it)
                        Logger.INSTANCE.d("BLE scan for vendor: $it  delay=${reportDelay}ms")
                    }

                    m_BleScanCBL = scanListener
                    scanner.startScan(mutableListOf(),
                        scanSettingsBuilder.build(), m_ScanCallback)
                    // Set only after startScan returned without throwing.
                    m_IsScanning = true

                    State.Ok
                }
            } catch (ex: Exception) {
                Logger.INSTANCE.e(ex, "scanFullBLE:")
                m_BleScanCBL = null
                State.Failed
            }
        }
    }

    /**
     * Scans for one device address through a scanner filter, reporting each result at once;
     * returns the same states as startFullScan.
     */
    fun startSingleScan(appCtx: Context,
                        macAddr: String,
                        scanListener: IBleScanCallback): State {
        val chk = checkScanStart(appCtx)
        return if (chk != State.Ok) {
            chk
        } else {
            val scanSettingsBuilder = ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setReportDelay(0)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                scanSettingsBuilder.let { sb ->
                    ActivityHelpers.withCallbackType(sb)
                    ActivityHelpers.withAggressiveMatchMode(sb)
                    ActivityHelpers.setNumOfMatchesOne(sb)
                }
            }

            try {
                m_GattRetry = 0
                m_GnssVendor =  GnssVendor.Unknown
                scanResults.clear()
                val scanner = btAdapter?.bluetoothLeScanner

                if (scanner == null) {
                    State.NotAvailable
                } else {
                    // Clearing the vendor list lets every result through onBleScanResult, the
                    // address filter doing the selection.
                    m_ScanVendors.clear()
                    m_BleScanCBL = scanListener
                    val scanFilter = ScanFilter.Builder().setDeviceAddress(macAddr).build()
                    Logger.INSTANCE.d("BLE scan for MAC: $macAddr")
                    scanner.startScan(listOf(scanFilter),
                        scanSettingsBuilder.build(), m_ScanCallback)
                    m_IsScanning = true

                    State.Ok
                }
            } catch (ex: Exception) {
                Logger.INSTANCE.e(ex, "scanSingleBLE:")
                m_BleScanCBL = null
                State.Failed
            }
        }
    }

    /**
     * Does nothing unless a scan was started; the listener is dropped and the flag cleared even if
     * stopScan throws.
     */
    fun stopScan() {
        if (m_IsScanning) {
            Logger.INSTANCE.d("stop BLE scan")
            try {
                btAdapter?.bluetoothLeScanner?.stopScan(m_ScanCallback)
            } catch (ex: Exception) {
                Logger.INSTANCE.e(ex, "stopScanBLE:")
            }
            m_BleScanCBL = null
            m_IsScanning = false
        }
    }

    /**
     * Queues data under the queue lock and starts sending 10 ms later only when the queue was
     * empty, as a non-empty queue is drained by the write callbacks. Then, if the outstanding
     * block has waited 3000 ms or more, it closes and asks the listener to reconnect.
     */
    fun writeRawData(rawData: ByteArray) {
        synchronized(sendDataQueue) {
            val isInit     = sendDataQueue.isEmpty()
            splitUpAndAddToQueue(rawData, sendDataQueue)
            if (isInit) { // start sending after a short delay
                mainHandler.postDelayed({ writeRawDataDeferred(this) }, 10)
            }
        }
        // check for ack before next step
        val forceReconnect = synchronized(m_SendStatus) {
            // The ack timeout is checked only when new data arrives, not by a timer.
            m_SendStatus.checkTimeout(3000L)
        }
        if (forceReconnect) {
            Logger.INSTANCE.e("Data send timeout, ack missing - close connection")
            close()
            m_BleGattCBL?.onBleGattDoReconnect(true)
        }
    }

    /**
     * Deferred steps posted to mainHandler; each takes the instance as a parameter.
     */
    companion object {
        /**
         * Opens GATT without auto-connect below Android 6 and through ActivityHelpers from 6 on. A
         * null handle or an exception leaves a state other than Connecting, which closes and
         * reports GATT_FAILURE; SecurityException maps to NotGranted. On success a 15 s watchdog
         * is armed.
         */
        private fun openGattDeferred(obj: BtBleConnection, device: BluetoothDevice, context: Context) {
            try {
                obj.m_BleGattAPI = if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
                    ActivityHelpers.connectGatt(device, context, obj.m_GattCallback)
                } else {
                    @Suppress("DEPRECATION")
                    device.connectGatt(context, false, obj.m_GattCallback)
                }
                val gatt = obj.m_BleGattAPI
                if (null == gatt) {
                    obj.m_ConnectState = State.Failed
                    Logger.INSTANCE.e("GATT failed to connect to ${device.address}")
                } else {
                    // watchdog for a missing connection callback
                    val connectID = obj.m_MissConnectID
                    // The lambda compares the captured ID, so any close in between, which raises
                    // the counter, cancels the check.
                    obj.mainHandler.postDelayed(
                        { if (connectID == obj.m_MissConnectID) checkMissedConnectDeferred(obj) }, 15000)
                }
            } catch (se: SecurityException) {
                Logger.INSTANCE.e(se, "openGatt (sec):")
                obj.m_ConnectState = State.NotGranted
            } catch (ex: Exception) {
                Logger.INSTANCE.e(ex, "openGatt (err):")
                obj.m_ConnectState = State.Failed
            }
            if (State.Connecting != obj.m_ConnectState) {
                val failedState = obj.m_ConnectState
                obj.close()
                obj.m_BleGattCBL?.onBleGattFailed(failedState, BluetoothGatt.GATT_FAILURE, ++obj.m_GattRetry, device)
            }
        }

        /**
         * Retry after a refused discoverServices call; counts one attempt more.
         */
        private fun retryDiscoverServicesDeferred(obj: BtBleConnection, attempt: Int) {
            obj.discoverServices(attempt + 1)
        }

        /**
         * Passes the current ID, so the comparison in onMissConnectCB matches; the captured-ID
         * check was already done by the posting lambda.
         */
        private fun checkMissedConnectDeferred(obj: BtBleConnection) {
            val nextID = obj.m_MissConnectID
            obj.onMissConnectCB(nextID)
        }

        private fun writeNextBlockDeferred(obj: BtBleConnection) {
            obj.writeNextDataBlock()
        }

        /**
         * Starts discovery; a refused call retries after 1 s with the next attempt. A null handle,
         * as after close, ends the chain without a report.
         */
        private fun discoverServicesRetry(obj: BtBleConnection, attempt: Int) {
            val gatt = obj.m_BleGattAPI
            if (null != gatt && (!gatt.discoverServices())) {
                Logger.INSTANCE.d("GATT discoverServices failed - retry: $attempt")
                obj.mainHandler.postDelayed({ retryDiscoverServicesDeferred(obj, attempt) }, 1000)
            }
        }

        /**
         * Watchdog 250 ms after the PHY request.
         */
        private fun requestPhyDeferred(obj: BtBleConnection) {
            obj.onPhyChanged() // watchdog
        }

        /**
         * First write after data reached an empty queue.
         */
        private fun writeRawDataDeferred(obj: BtBleConnection) {
            obj.writeNextDataBlock()
        }

        /**
         * Any code other than GATT_SUCCESS closes the link and reports that code to the listener.
         */
        private fun notifyForReadDeferred(obj: BtBleConnection, serviceID: UUID, readID: UUID) {
            val rc = obj.setGattNotification(serviceID, readID)
            if (BluetoothGatt.GATT_SUCCESS != rc) {
                val savedDevice = obj.btDevice
                obj.close()
                obj.m_BleGattCBL?.onBleGattFailed(State.Failed, rc, ++obj.m_GattRetry, savedDevice)
            }
        }

        /**
         * Sends the device init string from finishInit as UTF-8 bytes.
         */
        private fun writeInitDataDeferred(obj: BtBleConnection, atCmd: String) {
            val rawData = atCmd.toByteArray(Charsets.UTF_8)
            obj.writeRawData(rawData)
        }

        /**
         * Re-entry after a bonding wait, with the same attempt count.
         */
        private fun discoverServicesDeferred(obj: BtBleConnection, attempt: Int) {
            obj.discoverServices(attempt)
        }

        /**
         * Watchdog 250 ms after the MTU request; 0 keeps the stored MTU.
         */
        private fun requestMtuDeferred(obj: BtBleConnection) {
            obj.onMtuChanged(0) // watchdog
        }
    }

}
