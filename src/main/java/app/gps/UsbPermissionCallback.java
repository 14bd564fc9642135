/*
 * Passes USB permission results to a UsbPermissionHandler: each result is logged with its granted
 * flag and device, then handed unchanged to the handler's invoke.
 */
package app.gps;

import app.billing2.UsbPermissionHandler;

import android.hardware.usb.UsbDevice;

import de.eltarix.lib.core.usb.UsbPermission;
import de.eltarix.lib.tracelog.Logger;

public final class UsbPermissionCallback implements UsbPermission.IUsbPermission {
    public final UsbPermissionHandler listener;

    public UsbPermissionCallback(UsbPermissionHandler listener) {
        this.listener = listener;
    }

    @Override
    public final void onUsbAccessGranted(UsbDevice device, boolean granted) {
        Logger.INSTANCE.d("USB granted: " + granted + " " + device);
        // The handler is called for both granted and denied results, so it must check granted
        // itself.
        listener.invoke(device, granted);
    }
}
