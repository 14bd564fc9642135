package de.eltarix.lib.core.usb;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;

import de.eltarix.lib.tracelog.Logger;

/** A small class for requesting access permission to a USB device. */
public final class UsbPermission {
	// CONSTANTS
	/** USB-Permission-Intent action. */
	private static final String USB_PERMKEY = "de.eltarix.lib.core6.3.1.USB_PERMISSION";

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() { }
    }


    /** A listener interface to get a USB permission result. */
    public interface IUsbPermission {
        /** Permission request result.
         *  @param theUsb The selected USB device.
         *  @param bGranted true = permission is granted. */
        void onUsbAccessGranted(UsbDevice theUsb, boolean bGranted);
    }

    /** A BroadcastReceiver to get a USB permission result.
     *  It unregisters itself after the result has been received. */
    public final class UsbPermissionHandler extends BroadcastReceiver  {

        @Override
        public void onReceive(Context context_p, Intent intent_p) {
            // A null intent or any other action is ignored entirely; the receiver then stays
            // registered and the callback stays set.
            if (USB_PERMKEY.equals((intent_p != null) ? intent_p.getAction() : null)) {
                UsbDevice usbDevice = null;

                // From API 33 the untyped getParcelableExtra is deprecated, so the device is read
                // through a helper. Older versions use the plain call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                	usbDevice = intent_p.getParcelableExtra(UsbManager.EXTRA_DEVICE, UsbDevice.class);
                } else {
                	usbDevice = (UsbDevice) intent_p.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                }
                // Without a device extra no callback fires. The receiver is still unregistered
                // below and the callback is dropped.
                if (usbDevice != null) {
                    if (intent_p.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) { // User accepted our USB usage request
                        Logger.INSTANCE.d("USB permission granted");
                        if (m_GrantedCB != null) m_GrantedCB.onUsbAccessGranted(usbDevice, true);
                    } else { // User declined our USB usage request
                        Logger.INSTANCE.e("USB permission *not* granted");
                        if (m_GrantedCB != null) m_GrantedCB.onUsbAccessGranted(usbDevice, false);
                    }
                }
                // Unregister this receiver.
                try {
                    if (context_p != null) {
                        try {
                            // This removes this handler itself. Any failure to
                            // unregister is logged and otherwise ignored.
                            context_p.unregisterReceiver(this);
                        } catch (Exception ex) {
                            Logger.INSTANCE.ex(ex);
                            // Ignore errors
                        }
                    }
                } finally {
                    // The finally block clears both fields even if unregistering throws. A
                    // repeated broadcast then finds no callback, so the listener is notified at
                    // most once per request.
                    m_GrantedCB = null;
                    m_PermHandler = null;
                }
            }
        }
    }

    //-----------------
    //---  Members
    //-----------------
    private IUsbPermission m_GrantedCB;
    private UsbPermissionHandler m_PermHandler;


    /** Request the access permission for a USB device.
     *  @param appCtx Application context to access the system services.
     *  @param usbMgr The found USB manager.
     *  @param usbDevice The opened representation of the requested USB device.
     *  @param grantedCB The listener callback procedure. This object gets the result.
     */
    @SuppressLint("UnspecifiedRegisterReceiverFlag")
	public void requestPermission(Context appCtx, UsbManager usbMgr, UsbDevice usbDevice, IUsbPermission grantedCB) {
        Logger.INSTANCE.d("Query permission: " + usbDevice.getDeviceName());
        // Any earlier pending callback and handler are replaced, so each instance tracks only one
        // outstanding request.
        m_GrantedCB = grantedCB;
        m_PermHandler = new UsbPermissionHandler();

        // Registration of this handler
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            appCtx.registerReceiver(m_PermHandler, new IntentFilter(USB_PERMKEY), Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Below API 34, registration is plain with no export flag; the lint suppression on the
            // method covers this call.
            appCtx.registerReceiver(m_PermHandler, new IntentFilter(USB_PERMKEY));
        }

        // Request the USB permission and send the *PendingIntent* with the current USB-Perm-Key to our usb receiver.
        usbMgr.requestPermission (usbDevice,
                PendingIntent.getBroadcast(
                        appCtx,
                        0,
                        new Intent(USB_PERMKEY).setPackage(appCtx.getPackageName()),
                        PendingIntent.FLAG_MUTABLE));
    }

}
