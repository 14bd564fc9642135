/*
 * Static helpers for Android ad-services and activity-option calls: they build a Topics request
 * builder, tag it with a fixed ads SDK name, and let a pending intent start activities from the
 * background.
 */
package app.gps;

import android.adservices.measurement.DeletionRequest;
import android.adservices.topics.GetTopicsRequest;
import android.app.ActivityOptions;

public abstract class ApiCompat {
    public static GetTopicsRequest.Builder newTopicsRequestBuilder() {
        return new GetTopicsRequest.Builder();
    }

    /**
     * Returns whatever the setter returns, so calls can chain straight after
     * newTopicsRequestBuilder.
     */
    public static GetTopicsRequest.Builder withAdsSdkName(GetTopicsRequest.Builder builder) {
        return builder.setAdsSdkName("com.google.android.gms.ads");
    }

    public static void createDeletionRequest() {
        new DeletionRequest.Builder();
    }

    /**
     * Changes the given options in place and returns nothing, so callers must reuse the same
     * object.
     */
    public static void allowBackgroundActivityStart(ActivityOptions options) {
        options.setPendingIntentBackgroundActivityStartMode(
                ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED);
    }

    public static void noOp() {}
    public static void doNothing() {}
}
