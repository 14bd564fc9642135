package adsconsent;

import android.app.Activity;

import com.google.android.ump.FormError;

import de.eltarix.lib.tracelog.Logger;

/**
 * End of the consent gathering started by LicenceModel.showAds: an error marks the ads manager as
 * failed (the next showAds starts over); otherwise ads are requested once the consent state
 * allows it.
 */
public final class ConsentCallback implements com.google.android.ump.ConsentForm.OnConsentFormDismissedListener {
    public final ConsentRequest request;
    public final ConsentForm form;
    public final Activity activity;

    public ConsentCallback(ConsentRequest request, ConsentForm form, Activity activity) {
        this.request = request;
        this.form = form;
        this.activity = activity;
    }

    @Override
    public final void onConsentFormDismissed(FormError formError) {
        if (formError != null) {
            Logger.INSTANCE.e("[AdsMgr] consent: " + formError.getErrorCode() + " " + formError.getMessage());
            request.failed = true;
            return;
        }
        request.failed = false;
        if (form.host.canRequestAds()) {
            request.request(activity);
        } else {
            Logger.INSTANCE.d("[AdsMgr] Can't request ads");
        }
    }
}
