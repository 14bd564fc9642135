// Stand-in for the User Messaging Platform consent SDK (com.google.android.ump:user-messaging-platform, not served): the consent form's dismissal callback. No consent
// service is rebuilt, so no form is ever loaded or shown.
package com.google.android.ump;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        /** formError is null when the form was shown and dismissed, else why none was shown. */
        void onConsentFormDismissed(FormError formError);
    }
}
