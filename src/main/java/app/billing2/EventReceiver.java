/*
 * Handles USB attach and detach broadcasts for a GNSS activity, and acts only when the app's
 * configured connection type is USB. It reads the device from the intent extra, using the typed
 * getter on API 33 and later and the older untyped getter on earlier versions. A missing device
 * gives vendor id 0. That id is then filtered against the id MainSvc returns for the configured
 * chip vendor. Any kind other than 0 ignores every broadcast.
 */
package app.billing2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;

import app.core.ChipVendor;
import app.core.ConnectionType;

import de.eltarix.gpsconnector.main.MainSvc;
import de.eltarix.lib.tracelog.Logger;

import kotlin.jvm.internal.Intrinsics;

/**
 * Kind 0: USB attach and detach for the GNSS activity given as target.
 */
public final class EventReceiver extends BroadcastReceiver {
    public final int kind;
    /**
     * For kind 0 this must be a GnssBaseActivity, because it is cast on every broadcast without a
     * check.
     */
    public final Object target;

    public EventReceiver(Object obj, int kind) {
        this.target = obj;
        this.kind = kind;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (this.kind) {
            case 0: {
                boolean equals;
                // A null intent counts as a detach and yields no device, so its vendor id of 0
                // still passes the filter and the service is notified.
                if (intent != null) {
                    equals = "android.hardware.usb.action.USB_DEVICE_ATTACHED".equals(intent.getAction());
                } else {
                    equals = false;
                }
                Logger.INSTANCE.d("USB attached=" + equals + " intent=" + intent);
                // API 33 is Android 13, where the untyped getParcelableExtra is deprecated in
                // favor of the overload that takes a class.
                boolean isTiramisuPlus = Build.VERSION.SDK_INT >= 33;
                UsbDevice usbDevice = null;
                if (isTiramisuPlus) {
                    if (intent != null) {
                        usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE, UsbDevice.class);
                    }
                } else if (intent != null) {
                    usbDevice = intent.getParcelableExtra("device");
                }
                int vendorId = usbDevice != null ? usbDevice.getVendorId() : 0;
                final GnssBaseActivity homeActivity = (GnssBaseActivity) target;
                // Every broadcast is ignored unless the configured connection type is USB, so any
                // other setup is never notified.
                if (ConnectionType.DeviceUSB == homeActivity.appState.unitNames.connectionType) {
                    int idc;
                    Logger.INSTANCE.d("Vendor: 0x%X [%s]", vendorId, homeActivity.appState.unitNames.chipVendor.toString());
                    ChipVendor vendor = homeActivity.appState.unitNames.chipVendor;
                    Intrinsics.checkNotNullParameter(vendor, "vendor");

                    // USB vendor id expected for the configured chip vendor
                    idc = MainSvc.usbVendorId(vendor);

                    // An unknown device (0), any vendor (0) or a matching vendor notifies the
                    // service. GNSS is started only for an attach action, so a detach only notifies.
                    if (vendorId == 0 || idc == 0 || vendorId == idc) {
                        MainSvc mainService = homeActivity.appState.getMainService();
                        // Without a main service only the GNSS start on attach still happens.
                        if (mainService != null) {
                            mainService.onUsbDeviceChanged();
                        }
                        if (equals) {
                            homeActivity.startGnss();
                        }
                    }
                }
                return;
            }
            default:
                return;
        }
    }
}
