/*
 * Callback that calls lock.e(null) on the given lock and returns Unit, ignoring its argument; any
 * mode other than 0 first clears the lock's d_2.g owner field.
 */
package app.sync;

import A4.d_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class CancelHandler extends Lambda implements Function1 {
    public final int mode;
    public final d_2 lock;
    public final SemaphoreContinuation waiter;

    public CancelHandler(d_2 lock, SemaphoreContinuation waiter, int mode) {
        super(1);
        this.mode = mode;
        this.lock = lock;
        this.waiter = waiter;
    }

    @Override
    public final Object invoke(Object obj) {
        // SemaphoreContinuation passes mode 0 from f and mode 1 from h.
        switch (this.mode) {
            case 0:
                this.lock.e(null);
                return Unit.INSTANCE;
            default:
                // clear the owner before releasing
                d_2.g.set(this.lock, null);
                this.lock.e(null);
                return Unit.INSTANCE;
        }
    }
}
