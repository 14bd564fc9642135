/*
 * Forwards exception and message logging to one shared, replaceable FbCrashLogImpl; until
 * activateLogger installs one, both log calls do nothing.
 */
package de.eltarix.lib.tracelog;

import kotlin.jvm.internal.Intrinsics;

public final class FbCrashLogger {

    private static FbCrashLogImpl logger;

    public static final FbCrashLogger INSTANCE = new FbCrashLogger();

    private FbCrashLogger() {
    }

    //! SINGLETON

    public final void logExc(Exception exc, String excMsg) {
        Intrinsics.checkNotNullParameter(exc, "exc");
        // Reading the field once keeps the null check and the call on the same instance.
        FbCrashLogImpl dummy = logger;
        if (dummy != null) {
            dummy.logExc(exc, excMsg);
        }
    }


    public final void logMsg(String logMsg) {
        Intrinsics.checkNotNullParameter(logMsg, "msg");

        FbCrashLogImpl dummy = logger;
        if (dummy != null) {
            dummy.logMsg(logMsg);
        }
    }

    public final void activateLogger(FbCrashLogImpl logImpl) {
        // Null throws, so the logger can be replaced but never cleared.
        Intrinsics.checkNotNullParameter(logImpl, "logImpl");

        logger = logImpl;
    }

    /**
     * Both methods only reject null and record nothing; a subclass must override them to log
     * anything.
     */
    public static class FbCrashLogImpl {

        public void logExc(Exception exc, String excMsg) {
            Intrinsics.checkNotNullParameter(exc, "exc");
        }

        public void logMsg(String logMsg) {
            Intrinsics.checkNotNullParameter(logMsg, "msg");
        }
    }
}
