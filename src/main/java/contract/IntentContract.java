package contract;

import result.SyncResult;

import android.content.Context;
import android.content.Intent;

/**
 * Contract for launching an activity: builds the {@link Intent} from an input and
 * converts the returned result into an output.
 *
 * @param <I> type of the input required to launch
 * @param <O> type of the output that will be returned from parsing the result
 */
public abstract class IntentContract<I, O> {
    /**
     * Creates the {@link Intent} used to start the activity for the given input.
     */
    public abstract Intent createIntent(Context context, I input);

    /**
     * Converts the result returned by the started activity to an output value.
     *
     * @param resultCode the integer result code returned by the child activity through its setResult()
     * @param intent an Intent, which can return result data to the caller (various data can be attached to Intent "extras")
     */
    public abstract O parseResult(int resultCode, Intent intent);


    /**
     * Returns a result that can be handed to the caller without launching an activity.
     *
     * @param context the context object that could be used for an activity launch
     * @param input the input value that will be passed in when launching an activity
     * @return a result object that holds the output, or {@code null} if an
     * activity must be launched normally
     */
    public SyncResult getSynchronousResult(
            Context context, I input) {
        // The default returns null, so the activity is always launched unless a subclass overrides
        // this method.
        return null;
    }

}
