/*
 * A serializable Supplier that calls its delegate on the first get and returns the stored result
 * from then on. Double-checked locking ensures the delegate runs at most once, even when several
 * threads make the first call at the same time.
 */
package supplier;

import java.io.Serializable;

public final class MemoizingSupplier<T> implements Supplier<T>, Serializable
{
    public final Supplier<T> delegate;
    /**
     * Both fields are transient, so a deserialized copy starts uninitialized and calls the
     * delegate again on its first get.
     */
    public transient volatile boolean initialized;
    public transient T value;
    
    public MemoizingSupplier(final Supplier<T> delegate) {
        this.delegate = delegate;
    }
    
    @Override
    public final T get() {
        if (!this.initialized) {
            synchronized (this) {
                if (!this.initialized) {
                    final T t = this.delegate.get();
                    this.value = t;
                    // Written after value, so a thread that sees initialized as true through this
                    // volatile field also sees value.
                    this.initialized = true;
                    return t;
                }
            }
        }
        return this.value;
    }
    
    @Override
    public final String toString() {
        Object o;
        // Before the first get the text shows the delegate; after it, the text shows the stored
        // value.
        if (this.initialized) {
            final String valueText = String.valueOf(this.value);
            // 25 is the length of the fixed text around the value.
            o = new StringBuilder(valueText.length() + 25).append("<supplier that returned ").append(valueText).append(">").toString();
        }
        else {
            o = this.delegate;
        }
        final String text = String.valueOf(o);
        return new StringBuilder(text.length() + 19).append("Suppliers.memoize(").append(text).append(")").toString();
    }
}
