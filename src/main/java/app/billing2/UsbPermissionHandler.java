package app.billing2;

import android.hardware.usb.UsbDevice;

import de.eltarix.lib.tracelog.Logger;

import s4.T_2;
import s4.b0_2;

/**
 * Kind 0 answers a USB permission request. Other kinds count context elements against the
 * collector's own.
 */
public final class UsbPermissionHandler extends k4.j_2 implements j4.p_2 {
    public final int kind;
    public final Object target;

    public UsbPermissionHandler(Object target, int kind) {
        super(2);
        this.kind = kind;
        this.target = target;
    }

    @Override // j4.p_2
    public final Object invoke(Object usbDevice, Object permissionGranted) {
        switch (kind) {
            case 0: {
                UsbDevice usbDevice1 = (UsbDevice) usbDevice;
                Boolean bool = (Boolean) permissionGranted;
                k4.i_2.e(usbDevice1, "usbDevice");
                // A grant starts GNSS and a refusal is only logged. Both return the same value.
                if (bool.booleanValue()) {
                    GnssBaseActivity homeActivity = (GnssBaseActivity) target;
                    homeActivity.startGnss();
                } else {
                    Logger.INSTANCE.e("[USB] Permission not granted: " + usbDevice1);
                }
                return X3.j_2.a;
            }

            default: {
                // Each element identical to the one collector.r holds under the same key adds 1,
                // for example 2 becomes 3. A differing element yields Integer.MIN_VALUE.
                int intValue = ((Number) usbDevice).intValue();

                a4.g_2 element = (a4.g_2) permissionGranted;
                a4.h key = element.getKey();
                w4.g_2 collector = (w4.g_2) target;
                a4.g_2 current = collector.r.d(key);
                // The job key is compared after walking the emitting job up through x4.r_2 scopes
                // to the first non-scope ancestor.
                if (key == s4.u_2.r) {
                    T_2 collectJob = (T_2) current;
                    T_2 emissionParent = (T_2) element;
                    // climb past flow-internal scopes to the job that actually emits
                    while (true) {
                        // The walk stops at null, at the collecting job, or at a job that is not
                        // an x4.r_2.
                        if (emissionParent == null || emissionParent == collectJob || !(emissionParent instanceof x4.r_2)) {
                            break;
                        }
                        b0_2 scope = (b0_2) emissionParent;
                        s4.j_2 parentHandle = (s4.j_2) b0_2.r.get(scope);
                        T_2 parent = null;
                        if (parentHandle != null) {
                            parent = parentHandle.getParent();
                        }
                        emissionParent = parent;
                    }
                    // A different ancestor throws. A matching non-null job adds 1, and two null
                    // jobs leave the count unchanged.
                    if (emissionParent != collectJob) {
                        throw new IllegalStateException(("Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of " + emissionParent + ", expected child of " + collectJob + ".\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'").toString());
                    } else if (collectJob != null) {
                        return intValue + 1;
                    }
                    return intValue;
                } else if (element != current) {
                    return Integer.MIN_VALUE;
                } else {
                    return intValue + 1;
                }
            }
        }
    }
}
