package de.eltarix.lib.tracelog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.text.StringsKt;

/**
 * Singleton wrapper for TraceLog implementation to use the Logger simply
 * <br>This class is a kind of helper for easier use of the logger.
 *
 */
public final class Logger {

    /**
     * Singleton instance
     */
    public static final Logger INSTANCE = new Logger();
    /**
     * A single static TraceLog is shared by all callers. INSTANCE only forwards to it.
     */
    private final static TraceLog m_Logger = new TraceLog();

    /**
     * Disallow instances
     */
    private Logger() {
    }

    /**
     * Close the log file (depends on implementation)
     */
    public void closeLogFile() {
        // Until useNativeLogger has set a native logger, the file operations here do nothing.
        final TraceLog.NativeLogger natLogger = m_Logger.getNativeLogger();
        if (null != natLogger) natLogger.closeLogFile();
    }

    /**
     * Write a message with Log-Level=DEBUG
     *
     * @param fmtMsg Message with optional format specifiers
     * @param params Optional parameters for formatting
     */
    public void d(@NonNull final String fmtMsg, @Nullable final Object... params) {
        m_Logger.debugMsg(fmtMsg, params);
    }

    /**
     * Write a message with Log-Level=ERROR
     *
     * @param fmtMsg Message with optional format specifiers
     * @param params Optional parameters for formatting
     */
    public void e(@NonNull final String fmtMsg, @Nullable final Object... params) {
        m_Logger.errorMsg(fmtMsg, params);
    }

    /**
     * Write a message with Log-Level=ERROR from exception
     *
     * @param exc    The exception
     * @param prefix The optional first line for user information
     */
    public void e(@NonNull final Throwable exc, @NonNull final String prefix) {
        m_Logger.errorMsg(exc, prefix);
    }

    /**
     * Write a message with Log-Level=ERROR from exception
     *
     * @param thisExc The exception
     */
    public void ex(@NonNull final Throwable thisExc) {
        m_Logger.exceptionMsg(thisExc);
    }

    /**
     * Write a message with Log-Level=DEBUG and also to Crashlytics Firebase
     *
     * @param fmtMsg Message with optional format specifiers
     * @param params Optional parameters for formatting
     */
    public void fbd(@NonNull final String fmtMsg, @Nullable final Object... params) {
        m_Logger.debugMsg(fmtMsg, params);
        // Written to the local log first, then handed to the Firebase logger.
        m_Logger.fbLogMsg(fmtMsg, params);
    }

    /**
     * The function macro substitution for easier tracing. At the method entry it can be used
     * as a macro for function enter.
     */
    public void fe() {
        m_Logger.funcEntry();
    }

    /**
     * The function macro substitution for easier tracing. At the method exit and return path
     * it can be used as a macro for function exiting.
     */
    public void fx() {
        m_Logger.funcExit();
    }

    /**
     * Get the path where the log file is located
     *
     * @return Some path with trace file
     */
    public String getLogFilePath() {
        String result = null;
        final TraceLog.NativeLogger natLogger = m_Logger.getNativeLogger();
        // Stays null when no native logger is set.
        if (null != natLogger) result = natLogger.getLogFilePath();
        return result;
    }

    /**
     * Write a message with Log-Level=INFO
     *
     * @param fmtMsg Message with optional format specifiers
     * @param params Optional parameters for formatting
     */
    public void i(@NonNull final String fmtMsg, @Nullable final Object... params) {
        m_Logger.infoMsg(fmtMsg, params);
    }

    /**
     * Able to test for log file is opened yet
     *
     * @return True if opened yet
     */
    public boolean isLogOpened() {
        final TraceLog.NativeLogger natLogger = m_Logger.getNativeLogger();
        return (null != natLogger) && (true == natLogger.isLogOpened());
    }

    /**
     * Opening a native C/C++ trace file. If no native logger is assigned yet nothing is
     * opened.
     *
     * @param filePath   Name of log file
     * @param maxSizeInK Size limit handed to the native logger
     * @param startMsg   A string written to the log after opening or NULL/Empty
     * @return True if the log file was opened successfully.
     */
    public boolean openLogFile(@NonNull final String filePath, final int maxSizeInK,
                               @Nullable final String startMsg) {
        boolean result = false;
        final TraceLog.NativeLogger natLogger = m_Logger.getNativeLogger();
        // Open is only tried when a native logger exists. It also yields false when that logger
        // reports the file as already open, and the start lines are then not written.
        if ((null != natLogger) && (natLogger.openLogFile(filePath, maxSizeInK))) {
            // Null, empty or blank start messages are skipped.
            if ((null != startMsg) && (!StringsKt.isBlank(startMsg))) {
                m_Logger.debugMsg(startMsg);
            }
            // Each successful open writes the OS and device line, so every file starts with that
            // information.
            m_Logger.debugMsg(Idents.INSTANCE.getOpSystem());
            result = true;
        }
        return result;
    }

    /**
     * Be able to change the level of tracing.
     *
     * @param newLevel The new trace level.
     * @return The level before setting the new level
     */
    public TraceLog.LogLevel setLogLevel(@NonNull final TraceLog.LogLevel newLevel) {
        return m_Logger.setLogLevel(newLevel);
    }


    /**
     * Sets a Firebase logger.
     *
     * @param crashlytics The Firebase log writer implementation
     */
    public void useFirebaseLogger(@Nullable final TraceLog.FbCrashlytics crashlytics) {
        m_Logger.useFirebaseLogger(crashlytics);
    }

    /**
     * Sets a native logger for exchanging trace and debug information.
     * <br>
     * The native logger to be used.
     *
     * @param natLogger A native logger from JNI
     * @param curLevel  The current log level.
     */
    public void useNativeLogger(final TraceLog.NativeLogger natLogger, @NonNull final TraceLog.LogLevel curLevel) {
        m_Logger.useNativeLogger(natLogger, curLevel);
    }

    /**
     * Write a message with Log-Level=VERBOSE
     *
     * @param fmtMsg Message with optional format specifiers
     * @param params Optional parameters for formatting
     */
    public void v(@NonNull final String fmtMsg, @Nullable final Object... params) {
        m_Logger.verboseMsg(fmtMsg, params);
    }
}
