/*
 * Wraps a native NTRIP table object: the constructor attaches the handle returned by jniCreate
 * through JniBase, implDestroyJNI passes a handle to jniDestroy, and the two loaders hand the
 * attached handle to native code.
 */
package de.eltarix.lib.core.ntrip;

import de.eltarix.lib.shared.jni.JniBase;

import kotlin.jvm.internal.Intrinsics;

public final class NtripTable extends JniBase {

    private final native long jniCreate();
    private final native void jniDestroy(long nativeID);
    private final native NtripCaster[] jniLoadCasters(long nativeID);
    private final native NtripSource[] jniLoadStreams(long nativeID, String caster, short port);

    public NtripTable() {
        attachJNI(jniCreate());
    }

    @Override
    public void implDestroyJNI(long nativeID){
        jniDestroy(nativeID);
    }

    public final NtripCaster[] loadCasters() {
        // Null here means no native object is attached, so callers must check for null before
        // using the array.
        if (!isAttached()) {
            return null;
        }
        return jniLoadCasters(getNativeAddress());
    }

    public final NtripSource[] loadStreams(String hostOrIP, short port) {
        Intrinsics.checkNotNullParameter(hostOrIP, "hostOrIP");
        if (!isAttached()) {
            return null;
        }
        return jniLoadStreams(getNativeAddress(), hostOrIP, port);
    }
}
