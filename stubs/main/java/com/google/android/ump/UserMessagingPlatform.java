// Stand-in for the User Messaging Platform consent SDK (com.google.android.ump:user-messaging-platform, not served): the entry points. No consent service is rebuilt:
// the consent information is the one held in this process, and no form is ever shown.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
    private static ConsentInformation sConsentInformation;

    private UserMessagingPlatform() {
    }

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (sConsentInformation == null) {
            sConsentInformation = new ConsentInformation();
        }
        return sConsentInformation;
    }

    /** Shows the consent form when consent is required; it never is here, so the listener gets no error. */
    public static void loadAndShowConsentFormIfRequired(Activity activity,
                                                        ConsentForm.OnConsentFormDismissedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
    }

    /** Shows the privacy-options form; there is none, which the listener is told. */
    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        FormError noForm = new FormError(FormError.ErrorCode.INVALID_OPERATION, "No privacy options form is available.");
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(noForm));
    }
}
