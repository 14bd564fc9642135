/*
 * Listener with a no-argument onClosed and an onEvent taking an int code.
 */
package app.mainthread;

public interface AdEventListener {
    void onClosed();

    void onEvent(int code);
}
