/*
 * Callback interface receiving an Event through its single method, onItem.
 */
package app.latch;

import events.Event;

public interface ItemListener {
    void onItem(Event event);
}
