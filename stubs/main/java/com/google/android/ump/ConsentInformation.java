// Stand-in for the User Messaging Platform consent SDK (com.google.android.ump:user-messaging-platform, not served): the user's consent state. No consent service is
// rebuilt, so an update always finds that no consent is required; ads may then be requested.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class ConsentInformation {
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private int mConsentStatus = ConsentStatus.UNKNOWN;

    ConsentInformation() {
    }

    /** Asks the consent service for the user's state; answers on the main thread. */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        mMainHandler.post(() -> {
            mConsentStatus = ConsentStatus.NOT_REQUIRED;
            onSuccess.onConsentInfoUpdateSuccess();
        });
    }

    public int getConsentStatus() {
        return mConsentStatus;
    }

    /** True once an update found consent obtained or not required. */
    public boolean canRequestAds() {
        return mConsentStatus == ConsentStatus.NOT_REQUIRED || mConsentStatus == ConsentStatus.OBTAINED;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;

        private ConsentStatus() {
        }
    }
}
