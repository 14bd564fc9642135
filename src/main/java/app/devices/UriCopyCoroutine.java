/*
 * Wraps one call to UriFileCopy.copyUriToApp for a given context and Uri as a Kotlin suspend
 * lambda, so that a coroutine builder can start it. invoke creates a fresh instance bound to the
 * given completion and runs invokeSuspend, which returns the copy result directly.
 */
package app.devices;

import android.content.Context;
import android.net.Uri;

import de.eltarix.lib.utils.uri.UriFileCopy;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine that copies the picked file into the app storage.
 */
public final class UriCopyCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context context;
    public final Uri uri;

    public UriCopyCoroutine(Context context, Uri uri, Continuation completion) {
        super(2, completion);
        this.context = context;
        this.uri = uri;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new UriCopyCoroutine(this.context, this.uri, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // The scope argument only passes through create, which ignores it; the body starts with
        // Unit as its resume value.
        return ((UriCopyCoroutine) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // A failure passed in as the resume value is rethrown before any copying starts.
        ResultKt.throwOnFailure(obj);
        // There is no suspension point, so the copy runs in the first step and its value becomes
        // the coroutine's result.
        return UriFileCopy.INSTANCE.copyUriToApp(this.context, this.uri);
    }
}
