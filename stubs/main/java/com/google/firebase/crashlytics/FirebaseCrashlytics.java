// Stand-in for Firebase Crashlytics (firebase-crashlytics, not served at any version tried): the crash-report
// service is not rebuilt, so log lines and recorded exceptions go nowhere and nothing is sent.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /** A line for the next crash report; there is no report. */
    public void log(String message) {
    }

    /** A non-fatal exception for the crash service; there is no service. */
    public void recordException(Throwable throwable) {
    }
}
