/*
 * Supplies the lazy initializer behind MasterModel's handler: each invoke builds a Handler on the
 * main Looper, so posted update callbacks run on the UI thread.
 */
package de.eltarix.lib.mvvm.model;

import android.os.Handler;
import android.os.Looper;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class MasterModelMainHandler extends Lambda<Handler> implements Function0<Handler> {
    public static final MasterModelMainHandler INSTANCE = new MasterModelMainHandler();

    MasterModelMainHandler() {
        super(0);
    }

    @Override
    @NotNull
    public final Handler invoke() {
        return new Handler(Looper.getMainLooper());
    }
}
