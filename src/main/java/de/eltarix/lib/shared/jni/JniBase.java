package de.eltarix.lib.shared.jni;

import de.eltarix.lib.tracelog.Logger;

/**
 * Common super class for JNI wrappers
 * <p>This class is intended as super class for JNI wrappers. Disposing of the native JNI
 * implementation if no longer in use must done explicitly by calling destroyJNI().
 *
 */
public abstract class JniBase {

    /**
     * Zero means nothing is attached. A nonzero address is owned by this wrapper and is released
     * through implDestroyJNI.
     */
    private long nativeAddress;

    //**************************************************************************
    //*** Public API
    //**************************************************************************

    /**
     * Attach the address of the native JNI implementation
     * <p>A native JNI implementation attached before is destroyed first.
     *
     * @param jniAddr The new address of the native JNI implementation
     */
    public final void attachJNI(final long jniAddr) {
        Logger.INSTANCE.d("class=%s; native=0x%X", this.getClass().getSimpleName(), jniAddr);
        // The previously attached native object is destroyed before the new address is stored.
        // Callers must not pass the address that is already attached, or it is destroyed and then
        // kept.
        destroyJNI();
        nativeAddress = jniAddr;
    }

    /**
     * Dispose of the native JNI implementation
     * <p>Don't forget to call this method finally of the life-time of the attached object to
     * explicitly destroy the  native JNI implementation. During the finalize() method cannot be
     * guaranteed that the object will be disposed.
     */
    public void destroyJNI() {
        if (0 != nativeAddress) {
            Logger.INSTANCE.d("class=%s; native=0x%X", this.getClass().getSimpleName(), nativeAddress);
            implDestroyJNI(nativeAddress);
            // Reset after destroying, so a later call, such as from finalize after an explicit
            // destroy, does nothing.
            nativeAddress = 0;
        }
    }

    /**
     * Finalize the instance of the wrapper class.
     * <p>If you intended finalize the wrapper class you need to destroy the native
     * JNI class too.
     *
     * @see java.lang.Object#finalize()
     */
    @Override
    public final void finalize() {
        Logger.INSTANCE.fe();
        // Covers wrappers that were never destroyed explicitly. It does nothing when the address
        // is already zero.
        destroyJNI();
    }

    /**
     * Returns the address of the native JNI implementation
     *
     * @return the address of the native instance
     */
    public final long getNativeAddress() {
        return nativeAddress;
    }

    /**
     * Returns true (attached) or false (detached)
     *
     * @return attached or detached
     */
    public final boolean isAttached() {
        return (0 != nativeAddress);
    }

    /**
     * Sets the address of the native JNI instance without destroying the instance attached
     * before.
     *
     * @param detached The new address of the native JNI implementation
     */
    public final void setNativeAddress(final long detached) {
        // The old native object is not released here; the caller takes over its lifetime. Passing
        // 0 detaches without destroying.
        nativeAddress = detached;
    }

    /**
     * Implementation stub for destroying JNI representation
     *
     * @param jniAddress The current reference to the native JNI implementation
     */
    public abstract void implDestroyJNI(long jniAddress);
}
