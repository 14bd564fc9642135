/*
 * Opens an Android USB device for reading and passes its vendor and product ids, file descriptor,
 * baud rate and a bulk IN endpoint address to an IpcNMEAServer, which starts the actual reader.
 * The class holds at most one UsbDeviceConnection at a time, and open closes any earlier one
 * before checking permission and opening the device. close stops the server's reader and then
 * closes the connection, while closeDevice only closes the connection. The server is held weakly,
 * so once it has been collected, open returns null and close no longer stops a reader.
 */
package de.eltarix.lib.core.usb

import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbManager

import de.eltarix.lib.core.nmea.IpcNMEAServer
import de.eltarix.lib.tracelog.Logger

import java.lang.ref.WeakReference

class UsbConnection(val usbMgr: UsbManager, nmeaServer: IpcNMEAServer) {

    /**
     * Set by open and reset to null in the finally block of close and closeDevice, even when
     * closing throws.
     */
    private var m_DevConnection: UsbDeviceConnection? = null
    private val m_NmeaServer = WeakReference(nmeaServer)

    companion object {
        // Maps each interface id to the addresses of its bulk IN endpoints; null if none found
        fun getBulkReadEndPoints(usbDevice: UsbDevice): Map<Int, List<Int>>? {
        // Declared nullable so that an empty map can be replaced by null before it is returned.
        var result: MutableMap<Int, MutableList<Int>>? = mutableMapOf()

        (0 until usbDevice.interfaceCount).forEach { i ->
            val ui = usbDevice.getInterface(i)
            val endPoints: MutableList<Int> = mutableListOf()
            (0 until ui.endpointCount).forEach { n ->
                val ue = ui.getEndpoint(n)
                with(Logger.INSTANCE) { d("Get bulk endpoint: $ue") }
                // An endpoint counts only when it is both IN and bulk, so an interrupt IN
                // endpoint, for example, is logged and skipped.
                if ((ue.direction == UsbConstants.USB_DIR_IN) and (ue.type == UsbConstants.USB_ENDPOINT_XFER_BULK)) {
                    endPoints.add(ue.address)
                } else {
                    val type = ue.type
                    val dir = ue.direction
                    with(Logger.INSTANCE) { d("Invalid bulk endpoint: $ue  Type=$type  Dir=$dir") }
                }
            }
            if (endPoints.isNotEmpty()) {
                // The map is keyed by interface id, so a later interface with the same id replaces
                // the earlier list.
                result!![ui.id] = endPoints
            }
        }
        if (result!!.isEmpty()) {
            Logger.INSTANCE.e("Invalid USB bulk interface: $usbDevice")
            result = null
        }
        return result
    }
    }

    /**
     * Returns the address of the first bulk IN endpoint, searching interfaces in order and then
     * their endpoints, or -1 if there is none. The return inside forEach exits the whole method.
     */
    private fun getFirstBulkReadEndPoint(usbDevice: UsbDevice): Int {
            (0 until usbDevice.interfaceCount).forEach { i ->
                val ui = usbDevice.getInterface(i)
                (0 until ui.endpointCount).forEach { n ->
                    val ue = ui.getEndpoint(n)
                    with(Logger.INSTANCE) { d("Check bulk endpoint: $ue") }
                    if ((ue.direction == UsbConstants.USB_DIR_IN) and (ue.type == UsbConstants.USB_ENDPOINT_XFER_BULK)) {
                        return ue.address
                    }
                }
            }
            Logger.INSTANCE.e("Invalid USB bulk interface")
            return -1
        }

    fun close() {
        m_DevConnection?.let {
            synchronized(it) {
                try {
                    Logger.INSTANCE.d("stop native USB reader")
                    m_NmeaServer.get()?.stopReader()
                    Logger.INSTANCE.d("close USB filedescriptor")
                    it.close()
                } catch (e: Exception) {
                    Logger.INSTANCE.ex(e)
                } finally {
                    m_DevConnection = null
                }
            }
        }
    }

    fun closeDevice() {
        m_DevConnection?.let {
            synchronized(it) {
                try {
                    Logger.INSTANCE.d("close USB filedescriptor")
                    it.close()
                } catch (e: Exception) {
                    Logger.INSTANCE.ex(e)
                } finally {
                    m_DevConnection = null
                }
            }
        }
    }

    /**
     * Returns null when permission is missing or the server is gone, and false when openDevice
     * gives no connection. Otherwise it returns what startUSBReader returns.
     */
    fun open(usbDevice: UsbDevice, baudRate: Int, endPoint: Int = -1): Boolean? {
        var result: Boolean? = null

        try {
            if (!usbMgr.hasPermission(usbDevice)) {
                Logger.INSTANCE.d("USB access not granted: ${usbDevice.deviceName}")
                return null
            }
        } catch (e: Exception) {
            Logger.INSTANCE.ex(e)
        }
        Logger.INSTANCE.d("USB access granted: ${usbDevice.deviceName}")

        // Releases any earlier connection and reader before a new one is opened.
        close()
        try {
            m_DevConnection = usbMgr.openDevice(usbDevice)
        } catch (ce: Exception) {
            Logger.INSTANCE.e(ce, "USB.open")
        }
        if (m_DevConnection == null) {
            Logger.INSTANCE.e("Can't open USB device: ${usbDevice.deviceName}")
            result = false
        } else {
            val ue = UsbMode(
                usbDevice.vendorId,
                usbDevice.productId,
                m_DevConnection?.fileDescriptor ?: 0,
                baudRate = baudRate
            )
            // Only a positive endPoint is used as given. The default of -1, or 0, triggers a scan,
            // and that scan can itself yield -1, which is then passed on to the reader.
            val ep = if (endPoint > 0) endPoint else getFirstBulkReadEndPoint(usbDevice)
            Logger.INSTANCE.d("Open USB: $ue endPoint=$ep")
            result = m_NmeaServer.get()?.startUSBReader(ue, ep)
        }
        return result
    }
}
