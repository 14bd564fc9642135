// Stand-in for the maker's native core library (CoreLib-6.3.1): JniLogger's natives.
package stubs.corelib;

import de.eltarix.lib.shared.jni.JniLogger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The trace file of the native side, written by TraceFile. */
@Implements(value = JniLogger.class, isInAndroidSdk = false)
public class ShadowJniLogger {

    @Implementation
    protected String jniGetTraceFile() {
        return TraceFile.getPath();
    }

    @Implementation
    protected void jniCloseTraceFile() {
        TraceFile.close();
    }

    /** The second argument is the size limit in KiB. */
    @Implementation
    protected void jniSetTracePath(String tracePath, int level) {
        TraceFile.open(tracePath, level);
    }

    @Implementation
    protected void jniSetLogLevel(int level) {
        TraceFile.setLogLevel(level);
    }

    @Implementation
    protected void jniLogMessage(String filename, String funcName, int lineNo, String msg, int category) {
        TraceFile.log(filename, funcName, lineNo, msg, category);
    }
}
