/*
 * Callback interface with one no-argument, void method, onComplete.
 */
package app.latch;

public interface CompletionListener {
    void onComplete();
}
