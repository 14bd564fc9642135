package de.eltarix.lib.core.bt;

import android.os.Handler;
import android.os.Looper;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Factory used by the lazy main handler. It is invoked at most once per BtConnection, and each
 * call creates a Handler bound to the main looper.
 */
final class BtConnection$mainHandler$2 extends Lambda<Handler> implements Function0<Handler> {
    public static final BtConnection$mainHandler$2 INSTANCE = new BtConnection$mainHandler$2();

    public BtConnection$mainHandler$2() {
        super(0);
    }

    @Override
    public final Handler invoke() {
        return new Handler(Looper.getMainLooper());
    }
}
