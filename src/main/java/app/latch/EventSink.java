/*
 * Interface for an object that accepts a ConsentListener through setListener.
 */
package app.latch;

import consentevents.ConsentListener;

public interface EventSink {
    void setListener(ConsentListener listener);
}
