package de.eltarix.lib.mvvm.model;

import de.eltarix.lib.mvvm.binding.livedata.LiveDataField;
import de.eltarix.lib.utils.rapi.RApiError;

/**
 * A ViewModel interface for reaction on rapi calls.
 * A base implementation is in the {@link TabActivityRApiViewModel}.
 */
public interface IfcRApiViewModel {
    /**
     *  Called when a rapi call returns with success or failure.
     * @param rApiID The result code. 0 means okay (no error).
     * @param eInfo The error text.
     */
    void onRApiFinished(int rApiID, String eInfo);
    /**
     * Overload that takes a ready error object instead of a code and a text.
     */
    void onRApiFinished(RApiError aRapiError);
    void startRApiCall();

    /**
     * Observable result of the last call.
     */
    LiveDataField<RApiError> getRapiErrorInfo();
    /**
     * Observable flag that shows whether a call is running.
     */
    LiveDataField<Boolean> getRapiIsOngoing();
}
