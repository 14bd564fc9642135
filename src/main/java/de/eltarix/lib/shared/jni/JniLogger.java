/*
 * Forwards TraceLog's native-logger calls to a C++ tracer through private JNI methods. A Java-side
 * flag, set by openLogFile() and cleared by closeLogFile(), gates every message call, so messages
 * outside that window are dropped silently. Log levels cross the JNI boundary as LogLevel
 * ordinals, which makes the native side depend on the enum's declaration order.
 */
package de.eltarix.lib.shared.jni;

import android.util.Log;

import androidx.annotation.NonNull;

import de.eltarix.lib.tracelog.TraceLog;

/**
 * Wrapper for use a native C++ trace logger to be used by TraceLog
 * <br>The native methods for JNI are declared 'private'.
 *
 */
public final class JniLogger implements TraceLog.NativeLogger {

    //**************************************************************************
    //*** JNI declarations
    //**************************************************************************

    private native String jniGetTraceFile();

    /**
     * The native close is called even when the Java flag says nothing is open.
     */
    private native void jniCloseTraceFile();

    /**
     * openLogFile() passes its size limit as this second int argument.
     */
    private native void jniSetTracePath(String tracePath, int level);

    private native void jniSetLogLevel(int level);

    /**
     * category receives a TraceLog.LogLevel ordinal, for example Error.ordinal() for errors and
     * exceptions.
     */
    private native void jniLogMessage(String filename,
                                      String funcName,
                                      int lineNo,
                                      String msg,
                                      int category);

    //**************************************************************************
    //*** Fields
    //**************************************************************************

    /**
     * Internal state for log file opened or not.
     */
    private boolean m_IsLogOpened;

    //**************************************************************************
    //*** Overridden from NativeLogger
    //**************************************************************************

    /**
     * @see TraceLog.NativeLogger#closeLogFile()
     */
    @Override
    public void closeLogFile() {
        jniCloseTraceFile();
        // Clearing the flag lets a later openLogFile() open a file again.
        m_IsLogOpened = false;
    }

    /**
     * @see TraceLog.NativeLogger#getLogFilePath()
     */
    @Override
    public String getLogFilePath() {
        // Asks the native side on every call; nothing is cached here.
        return jniGetTraceFile();
    }

    /**
     * @see TraceLog.NativeLogger#isLogOpened()
     */
    @Override
    public boolean isLogOpened() {
        // Reflects only the Java calls, not whether the native side actually opened a file.
        return m_IsLogOpened;
    }

    /**
     * @see TraceLog.NativeLogger#logDebug(String, String, int, String)
     */
    @Override
    public void logDebug(@NonNull final String fileName, @NonNull final String methodName,
                         final int lineNum, @NonNull final String message) {
        // Dropped without notice while no file is open, here and in the other message methods.
        if (m_IsLogOpened)
            jniLogMessage(fileName, methodName, lineNum, message, TraceLog.LogLevel.Debug.ordinal());
    }

    /**
     * @see TraceLog.NativeLogger#logError(String, String, int, String)
     */
    @Override
    public void logError(@NonNull final String fileName, @NonNull final String methodName,
                         final int lineNum, @NonNull final String message) {
        if (m_IsLogOpened)
            jniLogMessage(fileName, methodName, lineNum, message, TraceLog.LogLevel.Error.ordinal());
    }

    /**
     * @see TraceLog.NativeLogger#logException(String, String, int, Throwable)
     */
    @Override
    public void logException(@NonNull final String fileName, @NonNull final String methodName,
                             final int lineNum, @NonNull final Throwable exc) {
        if (m_IsLogOpened) {
            // The whole stack trace travels as one message in the Error category.
            final String stack = Log.getStackTraceString(exc);
            jniLogMessage(fileName, methodName, lineNum, stack, TraceLog.LogLevel.Error.ordinal());
        }
    }

    /**
     * @see TraceLog.NativeLogger#logInfo(String, String, int, String)
     */
    @Override
    public void logInfo(@NonNull final String fileName, @NonNull final String methodName,
                        final int lineNum, @NonNull final String message) {
        if (m_IsLogOpened)
            jniLogMessage(fileName, methodName, lineNum, message, TraceLog.LogLevel.Info.ordinal());
    }

    /**
     * @see TraceLog.NativeLogger#logVerbose(String, String, int, String)
     */
    @Override
    public void logVerbose(@NonNull final String fileName, @NonNull final String methodName,
                           final int lineNum, @NonNull final String message) {
        if (m_IsLogOpened)
            jniLogMessage(fileName, methodName, lineNum, message, TraceLog.LogLevel.Verbose.ordinal());
    }

    /**
     * @see TraceLog.NativeLogger#openLogFile(String, int)
     */
    @Override
    public boolean openLogFile(@NonNull final String filePath, final int maxSizeInK) {
        if (!m_IsLogOpened) {
            // The flag is set before the native call and true is returned without checking a
            // native result; a second call while open returns false and leaves the path unchanged.
            m_IsLogOpened = true;
            jniSetTracePath(filePath, maxSizeInK);
            return true;
        }
        return false;
    }

    /**
     * @see TraceLog.NativeLogger#setLogLevel(TraceLog.LogLevel)
     */
    @Override
    public void setLogLevel(@NonNull final TraceLog.LogLevel level) {
        // Forwarded even while no log file is open.
        jniSetLogLevel(level.ordinal());
    }
}
