package adsconsent;

import android.app.Activity;
import android.content.Context;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

/**
 * The app's consent manager (one instance, INSTANCE, created under LOCK): it asks the consent
 * SDK for the user's consent state (host) and shows the consent form when one is required.
 */
public final class ConsentForm {
    public static final Object LOCK = new Object();
    public static ConsentForm INSTANCE;

    public final ConsentInformation host;

    public ConsentForm(Context context) {
        this.host = UserMessagingPlatform.getConsentInformation(context);
    }

    /**
     * Updates the consent state, shows the form if required, and reports the outcome (null or the
     * form error) to the callback on the main thread.
     */
    public final void load(Activity activity, ConsentCallback callback) {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        host.requestConsentInfoUpdate(activity, params,
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, callback),
                callback::onConsentFormDismissed);
    }
}
