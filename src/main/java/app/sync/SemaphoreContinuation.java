/*
 * Wraps the delegate s4.g_2 for lock d_2, passing a, i, resumeWith and getContext straight
 * through. f and h hand Unit to the delegate, attach a CancelHandler of mode 0 or 1, and clear the
 * lock's d_2.g owner field.
 */
package app.sync;

import A4.d_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import s4.m0_2;

import x4.s_2;

public final class SemaphoreContinuation implements s4.f_2, m0_2 {
    public final d_2 lock;
    public final s4.g_2 delegate;

    public SemaphoreContinuation(d_2 lock, s4.g_2 delegate) {
        this.lock = lock;
        this.delegate = delegate;
    }

    @Override
    public void a(s_2 segment, int i) {
        this.delegate.a(segment, i);
    }

    @Override
    public void f(Object obj, Function1 function1) {
        // f ignores its value and handler, always resuming with Unit after the owner is cleared.
        d_2.g.set(this.lock, null);
        this.delegate.f(Unit.INSTANCE, new CancelHandler(this.lock, this, 0));
    }

    @Override
    public a4.i_2 getContext() {
        return this.delegate.u;
    }

    @Override
    public X0.a_2 h(Object obj, Function1 function1) {
        X0.a_2 resumeToken = this.delegate.h((Unit) obj, new CancelHandler(this.lock, this, 1));
        // The owner is cleared only when the delegate returns a non-null token; a non-Unit
        // argument throws ClassCastException first.
        if (resumeToken != null) {
            d_2.g.set(this.lock, null);
        }
        return resumeToken;
    }

    @Override
    public void i(Object obj) {
        this.delegate.i(obj);
    }

    @Override
    public void resumeWith(Object obj) {
        this.delegate.resumeWith(obj);
    }
}
