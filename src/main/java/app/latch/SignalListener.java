/*
 * Callback interface receiving an Event through its single method, onSignal.
 */
package app.latch;

import events.Event;

public interface SignalListener {
    void onSignal(Event event);
}
