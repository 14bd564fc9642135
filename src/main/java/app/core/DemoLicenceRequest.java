/*
 * A coroutine body that asks the licence service for a demo licence and reports the outcome as an
 * RApiError, where null means success. create copies the view model and activity into a new
 * instance for each run. invoke starts that instance, and invokeSuspend does all the work in one
 * pass without suspending. On success, the settings record that a demo licence was requested and
 * fireMasterDataUpdate(1) is called on the app model.
 */
package app.core;

import de.eltarix.gpsconnector.prefs.model.PrefsActivity;
import de.eltarix.lib.core.http.HttpErrorInfo;
import de.eltarix.lib.core.lic.Licence;
import de.eltarix.lib.tracelog.Logger;
import de.eltarix.lib.utils.rapi.RApiError;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;
import app.gps.LicenceModel;
import kotlinx.coroutines.CoroutineScope;

/**
 * Requests a demo licence and remembers in the settings that it was requested.
 */
public final class DemoLicenceRequest extends SuspendLambda implements Function2<Object, Object, Object> {

    public final PrefsViewModel viewModel;
    /**
     * The context handed to GpsSettings when the request is marked in the stored preferences.
     */
    public final PrefsActivity appCtx;

    public DemoLicenceRequest(PrefsViewModel viewModel, PrefsActivity activity, Continuation $completion) {
        super(2, $completion);
        this.viewModel = viewModel;
        this.appCtx = activity;
    }

    @NotNull
    @Override
    public final Continuation create(@Nullable Object value, @NotNull Continuation<?> completion) {
        return new DemoLicenceRequest(this.viewModel, this.appCtx, completion);
    }

    @Override
    public final Object invoke(Object firstParam, Object secondParam) {
        // Casts the raw arguments to a scope and a continuation, builds a new instance and runs it
        // with Unit as the resumed value.
        return ((DemoLicenceRequest) this.create((CoroutineScope) firstParam, (Continuation<?>) secondParam)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    @Nullable
    public final Object invokeSuspend(@NotNull Object msg) {
        RApiError rapiError = null;
        LicenceModel appModel = this.viewModel.appModel;
        Logger.INSTANCE.d("request demo licence");
        Licence licence = appModel.licence;
        String[] compileErrorTexts = appModel.errorTexts;
        if (licence != null) {
            // A null LicInfo skips all error checks and falls through to the success path below.
            Licence.LicInfo licInfo = licence.requestDemoLicence(Licence.LicApp.GPSConnector, 100, appModel.logDir);
            // unitNames holds the GpsSettings instance that records the request.
            GpsSettings gpsSettings = appModel.unitNames;
            if (null != licInfo) {
                HttpErrorInfo httpError = licInfo.getHttpError();
                if (null != httpError) {
                    // An HTTP failure returns at once with the server's code and text, and the
                    // request is not marked.
                    if (httpError.getHasError()) {
                        return new RApiError(httpError.getErrorCode(), httpError.getErrorText(), 0);
                    }
                    // An error-free reply that still leaves the model outside demo mode marks the
                    // request as done, but returns error 100 with the first error text.
                    if (!appModel.isDemoMode()) {
                        gpsSettings.markDemoLicenceRequested(this.appCtx);
                        return new RApiError(100, compileErrorTexts[0], 0);
                    }
                }
            }
            // Reached when licInfo or its HTTP error is null, or when demo mode is active after an
            // error-free reply.
            gpsSettings.markDemoLicenceRequested(this.appCtx);
            appModel.fireMasterDataUpdate(1);
        } else {
            // With no licence object no request can be sent, so error 100 with the second error
            // text is returned and nothing is marked.
            rapiError = new RApiError(100, compileErrorTexts[1], 0);
        }
        return rapiError;
    }

}
