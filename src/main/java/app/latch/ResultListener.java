/*
 * Callback interface receiving an Event through its single method, onResult.
 */
package app.latch;

import events.Event;

public interface ResultListener {
    void onResult(Event event);
}
