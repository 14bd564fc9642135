/*
 * Acts as a Kotlin two-argument callback that receives a USB device and whether permission was
 * granted for it. Kind 0 starts GNSS on the target activity when permission is granted, and
 * otherwise logs the device as an error. Other kinds do nothing, and every call returns Unit.
 */
package app.billing2;

import android.hardware.usb.UsbDevice;

import de.eltarix.lib.tracelog.Logger;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Kind 0 answers a USB permission request.
 */
public final class UsbPermissionHandler extends Lambda implements Function2 {
    public final int kind;
    /**
     * For kind 0 this must be a GnssBaseActivity, and it is cast only when permission was granted.
     */
    public final Object target;

    public UsbPermissionHandler(Object target, int kind) {
        super(2);
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object usbDevice, Object permissionGranted) {
        switch (kind) {
            case 0: {
                UsbDevice usbDevice1 = (UsbDevice) usbDevice;
                // Unboxing a null flag would throw a NullPointerException, so callers must always
                // pass a Boolean.
                Boolean bool = (Boolean) permissionGranted;
                Intrinsics.checkNotNullParameter(usbDevice1, "usbDevice");
                if (bool.booleanValue()) {
                    GnssBaseActivity homeActivity = (GnssBaseActivity) target;
                    homeActivity.startGnss();
                } else {
                    Logger.INSTANCE.e("[USB] Permission not granted: " + usbDevice1);
                }
                return Unit.INSTANCE;
            }

            default:
                return Unit.INSTANCE;
        }
    }
}
