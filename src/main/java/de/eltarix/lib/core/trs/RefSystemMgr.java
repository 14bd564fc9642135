package de.eltarix.lib.core.trs;

import de.eltarix.lib.core.errors.ErrorInfo;
import de.eltarix.lib.shared.jni.JniBase;

/** Manager of the reference systems. */
public final class RefSystemMgr extends JniBase {
	//-----------------
	//---  JNI native prototypes
	//-----------------
	private native long jniCreate();
	private native void jniDestroy(long nRefsysmgrAddr);

	private native String[] jniGetAllCountries(long nRefsysmgrAddr);
	private native String[] jniGetSystemsOfCountry(long nRefsysmgrAddr, String sCountry);
    private native String[] jniGetSystemNames(long nRefsysmgrAddr);
    private native int jniGetSystemCount(long nRefsysmgrAddr);
    private native long jniFindSystem(long nRefsysmgrAddr, String sSysName);

	private native ErrorInfo jniLoadSystems(long addr, String sDirOrFilePath);
	private native ErrorInfo jniLoadAddOnSystems(long addr, String zip_FilePath);
	private native boolean jniFetchByEPSG(long addr, int epsgId);

    private native boolean jniSaveSystems(long addr, String sDirPath);
	private native void jniUnloadSystems(long addr);


	//
	//------------ Construction / destruction -----------------
	//
    public RefSystemMgr() {
		// The native manager is created during construction, so the wrapper is attached from the
		// start.
		this.attachJNI(this.jniCreate());
    }

	//
	//------------ Access operations -----------------
	//

    /** Get the number of stored reference systems. */
    public int getSystemCount() {
        // A detached manager reports zero systems, but the name and country lists below return
        // null rather than empty arrays, so callers must null-check those separately.
        return this.isAttached() ? this.jniGetSystemCount(this.getNativeAddress()) : 0;
    }

    /** Get names of all stored reference systems. */
    public String[] getSystemNames() {
        return this.isAttached() ? this.jniGetSystemNames(this.getNativeAddress()) : null;
    }

	/** Get all countries listed in the current reference systems as a list of names. */
	public String[] getAllCountries() {
		return this.isAttached() ? this.jniGetAllCountries(this.getNativeAddress()) : null;
	}

    /** Get the names of those reference systems that belong to a certain country. */
	public String[] getSystemsOfCountry(String sCountry) {
		// sCountry is passed to native code unchanged, with no null or case handling on this side.
		return this.isAttached() ? this.jniGetSystemsOfCountry(this.getNativeAddress(), sCountry) : null;
	}

	//
	//------------ Access operations -----------------
	//

	/** Load the reference systems from the given path. */
	public ErrorInfo loadSystems(String sFilePath) {
		// When detached, this returns an ErrorInfo carrying IsNullJNI instead of null, so callers
		// always get an object to inspect.
		return this.isAttached() ?
				this.jniLoadSystems(this.getNativeAddress(), sFilePath) :
				new ErrorInfo(ErrorInfo.InternalError.IsNullJNI);
	}

    /** Load additional reference systems from the given path. */
	public ErrorInfo loadAddOnSystems(String sZipFilePath) {
		return this.isAttached() ?
				this.jniLoadAddOnSystems(this.getNativeAddress(), sZipFilePath) :
				new ErrorInfo(ErrorInfo.InternalError.IsNullJNI);
	}

	/** Fetch an additional reference system by its EPSG number.
	 *  @param epsg_id The EPSG identification number.
	 *  @return True on success.
	 */
	public boolean fetchByEPSG(int epsg_id) {
		// The same false covers both a detached manager and a failed fetch.
		return this.isAttached() ? this.jniFetchByEPSG(this.getNativeAddress(), epsg_id) : false;
	}

	/** Save the reference systems to the given path. */
	public boolean saveSystems(String sDirPath) {
		return this.isAttached() ? this.jniSaveSystems(this.getNativeAddress(), sDirPath) : false;
	}

	/** Unload all reference systems. */
	public void unloadSystems() {
		// This is a no-op when detached, so it may be called after destruction.
		if (this.isAttached()) {
			this.jniUnloadSystems(this.getNativeAddress());
		}
	}

	/** Find a reference system by its name. */
    public RefSystem findSystem(String sFullSysName) {
        if (this.isAttached()) {
            // Native code returns 0 when no system has this name. That 0 is mapped to a null
            // return below.
            long nRefSysAddr = this.jniFindSystem(this.getNativeAddress(), sFullSysName);
            if (0 != nRefSysAddr) {
                // Each successful lookup wraps the same native address in a new RefSystem, so two
                // lookups of one name give distinct Java objects.
                return new RefSystem(nRefSysAddr);
            }
        }
        return null;
    }

	//
	//------------ Overridden JniBase methods -----------------
	//

	@Override
    public void implDestroyJNI(long nObjectAddr)  {
        this.jniDestroy(nObjectAddr);
    }
}
