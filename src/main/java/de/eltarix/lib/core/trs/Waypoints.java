package de.eltarix.lib.core.trs;

import de.eltarix.lib.core.errors.ErrorInfo;
import de.eltarix.lib.shared.jni.JniBase;

/** The Waypoints object loads waypoints from files and transforms them
 *  into a reference system. */
public final class Waypoints extends JniBase {
    /** Supported format of files with locations. */
    public enum FileType { Text, GPX }

    //-----------------
	//---  JNI native prototypes
	//-----------------
	private native long jniCreate();
	private native void jniDestroy(long objAddr);

	private native int jniOpenFileWGS84(long objAddr, String sWptFileName, boolean bAutoConvert);
    private native int jniTransformFile(long objAddr, long nRefSysAddr, String outFilePath, int nFileType);

	//
	//------------ Construction / destruction -----------------
	//
    public Waypoints() {
		this.attachJNI(this.jniCreate());
    }

	//
	//------------ Access operations -----------------
	//

	/** Load a file of WGS84 waypoints.
     *  Returns an error info on failure and null on success. */
    public ErrorInfo openFileWGS84(String sFilePath, boolean bAutoCorrect) {
        if (this.isAttached()) {
            // bAutoCorrect is passed as the native auto-convert flag. A return value of 0 means
            // success.
            int err_code = this.jniOpenFileWGS84(this.getNativeAddress(), sFilePath, bAutoCorrect);
            // Success is signalled by null, not by an ErrorInfo, so callers must test the result
            // for null.
            return (err_code != 0) ?
                    new ErrorInfo(err_code, "") : null;
        } else {
            return new ErrorInfo(ErrorInfo.InternalError.IsNullJNI);
        }
    }

    /** Transform the stored locations to the given grid/reference system
     *  and save them into a file of the given type.
     *  Returns an error info on failure and null on success. */
    public ErrorInfo transformFile(RefSystem target_refsys, String outputFilePath, FileType eFileType)  {
        if (this.isAttached()) {
            // The enum ordinal is handed to native code, so the order Text, GPX is part of the
            // interface. Reordering or inserting constants changes the file type that gets
            // written. target_refsys must be non-null, because its native address is read
            // directly.
            int nRes = this.jniTransformFile(this.getNativeAddress(), target_refsys.getCppAddress(), outputFilePath, eFileType.ordinal());
            return (nRes != 0) ? new ErrorInfo(nRes, "") : null;
        }
        // A detached Waypoints yields IsNullJNI, the only failure here not reported by native
        // code.
        return new ErrorInfo(ErrorInfo.InternalError.IsNullJNI);
    }

	//
	//------------ Overridden JniBase methods -----------------
	//

	@Override
    public void implDestroyJNI(long nObjectAddr)  {
        this.jniDestroy(nObjectAddr);
    }
}
