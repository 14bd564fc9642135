/*
 * A Supplier that calls its delegate once under double-checked locking, then clears the delegate
 * and returns the stored value afterwards. There is no constructor that sets the delegate, so the
 * public field must be assigned before the first get.
 */
package supplier;

import java.util.Objects;

public final class ThreadSafeMemoizer<T> implements Supplier<T>
{
    public volatile Supplier<T> delegate;
    /**
     * Not volatile; it is published by the volatile write to initialized that follows it in get.
     */
    public T value;
    public volatile boolean initialized;
    
    @Override
    public final T get() {
        if (!this.initialized) {
            synchronized (this) {
                if (!this.initialized) {
                    // Throws NullPointerException if no delegate was assigned before the first
                    // call.
                    final T t = Objects.requireNonNull(this.delegate).get();
                    this.value = t;
                    this.initialized = true;
                    // Cleared after the value is stored, and toString takes a null delegate as the
                    // sign to show the stored value.
                    this.delegate = null;
                    return t;
                }
            }
        }
        return this.value;
    }
    
    @Override
    public final String toString() {
        Object o = this.delegate;
        if (o == null) {
            final String valueText = String.valueOf(this.value);
            o = new StringBuilder(valueText.length() + 25).append("<supplier that returned ").append(valueText).append(">").toString();
        }
        final String text = String.valueOf(o);
        // 19 is the length of "Suppliers.memoize(" plus the closing parenthesis.
        return new StringBuilder(text.length() + 19).append("Suppliers.memoize(").append(text).append(")").toString();
    }
}
