package de.eltarix.lib.mvvm.model;

import de.eltarix.lib.mvvm.binding.livedata.LiveDataField;
import de.eltarix.lib.utils.rapi.RApiError;

import kotlin.text.StringsKt;

/**
 * A reusable ViewModel for a tab activity offering the RApi-mechanism.
 *
 * @see IfcRApiViewModel
 */
public class TabActivityRApiViewModel extends TabActivityViewModel implements IfcRApiViewModel {
    // Rapi-call-status fields used for signalling from ViewModel to Fragment:
    private final LiveDataField<RApiError> rapiErrorInfo;
    private final LiveDataField<Boolean> rapiIsOngoing;

    public TabActivityRApiViewModel() {
        this.rapiErrorInfo = new LiveDataField<>();
        this.rapiIsOngoing = new LiveDataField<>();
    }

    @Override
    public LiveDataField<RApiError> getRapiErrorInfo() {
        return rapiErrorInfo;
    }

    @Override
    public LiveDataField<Boolean> getRapiIsOngoing() {
        return rapiIsOngoing;
    }

    /**
     * A result code of 0 only clears the ongoing flag, so this overload posts no state on success.
     */
    @Override
    public void onRApiFinished(int rApiId, String eLine) {
        // Only errors post a state here
        if (rApiId != 0) {
            // A null or blank text becomes the empty string, and any other text is trimmed.
            String tx = (eLine != null && !StringsKt.isBlank(eLine)) ? StringsKt.trim((CharSequence) eLine).toString() : "";
            RApiError error = new RApiError(rApiId, tx, 0);
            onRApiFinished(error);
        } else {
            onRApiFinished((RApiError) null);
        }
    }

    /**
     * The ongoing flag is switched off even for a null error, but a null error posts no state.
     */
    @Override
    public void onRApiFinished(RApiError rapiError) {
        // The call has finished -- switch off
        getRapiIsOngoing().postValue(false);
        // Push the error status to the LiveDataField to update anything in the visuals.
        if (rapiError != null) {
            rapiError.getHasError();
            // We post the state even for 'no error'.
            getRapiErrorInfo().postValueForce(rapiError);
        }
    }

    @Override
    public void startRApiCall() {
        // An error left from an earlier call is replaced by a state without error before the new
        // call starts. A stored success is left as it is.
        RApiError lastError = getRapiErrorInfo().getValue();
        if (lastError != null && lastError.getHasError()) { // resets a previous error
            RApiError clearedError = new RApiError();
            getRapiErrorInfo().setValue(clearedError);
        }

        getRapiIsOngoing().setValue(true);
    }
}
