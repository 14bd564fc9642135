// Stand-in for the maker's native core library (CoreLib-6.3.1): IpcNMEAClient's natives.
package stubs.corelib;

import de.eltarix.lib.core.nmea.IpcNMEAClient;
import de.eltarix.lib.core.nmea.NMEAString;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import stubs.corelib.nmea.ClientCore;

/** The client side of the in-process hub (ClientCore); callbacks go to the real object. */
@Implements(value = IpcNMEAClient.class, isInAndroidSdk = false)
public class ShadowIpcNMEAClient {
    @RealObject
    private IpcNMEAClient realClient;

    @Implementation
    protected long jniCreate() {
        return ClientCore.create(realClient);
    }

    @Implementation
    protected void jniDestroy(long nativeAddress) {
        ClientCore.destroy(nativeAddress);
    }

    @Implementation
    protected boolean jniStartClient(long nativeAddress, String hostname, short robotID) {
        ClientCore c = ClientCore.of(nativeAddress);
        return c != null && c.start(hostname, robotID);
    }

    @Implementation
    protected void jniStopClient(long nativeAddress) {
        ClientCore c = ClientCore.of(nativeAddress);
        if (c != null) c.stop();
    }

    @Implementation
    protected boolean jniSetNotifications(long nativeAddress, int nativePublisher, long listenerMask) {
        ClientCore c = ClientCore.of(nativeAddress);
        return c != null && c.setNotifications(nativePublisher, listenerMask);
    }

    @Implementation
    protected boolean jniClearNotifications(long nativeAddress, int nativePublisher, long removeMask) {
        ClientCore c = ClientCore.of(nativeAddress);
        return c != null && c.clearNotifications(nativePublisher, removeMask);
    }

    @Implementation
    protected NMEAString jniCreateNMEAString(long nativeAddress, String jNmeaString) {
        ClientCore c = ClientCore.of(nativeAddress);
        return c != null ? c.createNmeaString(jNmeaString) : null;
    }

    /** No RTCM reference system. */
    @Implementation
    protected long jniGetRTCMRefSystemAddr(long nativeAddress) {
        return 0;
    }

    @Implementation
    protected int jniGetSatSystemPseudoMask(long nativeAddress) {
        ClientCore c = ClientCore.of(nativeAddress);
        return c != null ? c.getPseudoMask() : 0;
    }

    @Implementation
    protected void jniSetSatSystemPseudoMask(long nativeAddress, int pseudoMask) {
        ClientCore c = ClientCore.of(nativeAddress);
        if (c != null) c.setPseudoMask(pseudoMask);
    }
}
