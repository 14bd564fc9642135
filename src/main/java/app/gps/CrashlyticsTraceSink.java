/*
 * Forwards trace-log output to Firebase Crashlytics: plain messages become Crashlytics log lines
 * and exceptions are recorded as non-fatal reports; LicenceModel.init installs it as the logger's
 * Firebase sink.
 */
package app.gps;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import de.eltarix.lib.tracelog.TraceLog;

import kotlin.jvm.internal.Intrinsics;

public final class CrashlyticsTraceSink implements TraceLog.FbCrashlytics {
    @Override
    public final void logExc(Throwable exc, String message) {
        Intrinsics.checkNotNullParameter(exc, "exc");
        // A null message only skips the prefixed log line; the exception is still recorded.
        if(message != null) {
            FirebaseCrashlytics.getInstance().log("[Exception] " + message);
        }

        FirebaseCrashlytics.getInstance().recordException(exc);
    }

    @Override
    public final void logMsg(String msg) {
        Intrinsics.checkNotNullParameter(msg, "msg");
        FirebaseCrashlytics.getInstance().log(msg);
    }
}
