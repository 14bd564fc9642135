/*
 * Memoizes a delegate with double-checked locking: create() stores the UNINITIALIZED sentinel, the
 * first get() that sees it computes the value under the instance lock, and later calls read the
 * volatile field without locking.
 */
package di;

import provider.ValueProvider;

/**
 * Wraps a {@link ProviderDelegate} so that its value is computed only once and then cached.
 */
public final class ScopedProvider implements ValueProvider {

    /**
     * A sentinel is used instead of null, so a delegate that returns null still has its result
     * cached.
     */
    public static final Object UNINITIALIZED = new Object();

    public volatile ProviderDelegate delegate;
    public volatile Object value;

    public static ValueProvider create(ProviderDelegate delegate) {
        if ((Object) delegate instanceof ScopedProvider) {
            return delegate;
        }
        ScopedProvider provider = new ScopedProvider();
        provider.value = UNINITIALIZED;
        provider.delegate = delegate;
        return provider;
    }

    @Override
    public Object get() {
        Object t = value;
        if (t == UNINITIALIZED) {
            synchronized (this) {
                // Reading again under the lock stops two threads that both saw the sentinel from
                // each calling the delegate.
                t = value;
                if (t == UNINITIALIZED) {
                    t = delegate.get();
                    // The lock is reentrant, so delegate.get() may call back into get() and store
                    // a value; a different object there signals a cycle, while the same object is
                    // accepted.
                    Object x = value;
                    if (x != UNINITIALIZED && x != t) {
                        throw new IllegalStateException(
                                "Scoped provider was invoked recursively returning different results: "
                                        + x
                                        + " & "
                                        + t
                                        + ". This is likely due to a circular dependency.");
                    }
                    value = t;
                    // The delegate is no longer needed once the value is cached
                    delegate = null;
                }
            }
        }
        return t;
    }
}
