/*
 * Zero-argument Kotlin function object that creates a Handler bound to the main looper.
 * BtConnection passes its shared instance to a lazy delegate, so each connection gets its handler
 * on first use.
 */
package de.eltarix.lib.core.bt;

import android.os.Handler;
import android.os.Looper;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class BtMainHandlerFactory extends Lambda<Handler> implements Function0<Handler> {
    public static final BtMainHandlerFactory INSTANCE = new BtMainHandlerFactory();

    public BtMainHandlerFactory() {
        super(0);
    }

    @Override
    public final Handler invoke() {
        return new Handler(Looper.getMainLooper());
    }
}
