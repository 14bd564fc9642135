package de.eltarix.lib.core.usb

/**
 * Mode-Object for USB connections.
 */
data class UsbMode(
    var vendorId: Int = 0,    // USB vendor ID
    var productId: Int = -1,  // USB product ID
    var fileDescriptor: Int = -1,
    var baudRate: Int = 9600
) {
    /**
     * Known USB vendor IDs; naming the companion Constants also allows
     * UsbMode.Constants.VENDOR_UBLOX.
     */
    companion object Constants {
        const val VENDOR_UBLOX = 0x1546
        const val VENDOR_MEDIATEK = 0x0E8D
        const val VENDOR_STMICRO = 0x0483
        const val VENDOR_SIL_LABS = 0x10C4
        const val VENDOR_FTDI = 0x0403
        const val VENDOR_PROLIFIC = 0x067B
    }
}
