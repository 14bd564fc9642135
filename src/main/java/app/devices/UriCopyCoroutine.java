package app.devices;

import android.content.Context;
import android.net.Uri;

import de.eltarix.lib.utils.uri.UriFileCopy;

/**
 * Coroutine that copies the picked file into the app storage.
 */
public final class UriCopyCoroutine extends c4.g_2 implements j4.p_2 {
    public final Context $context;
    public final Uri $uri;

    public UriCopyCoroutine(Context context, Uri uri, a4.d_2 completion) {
        super(2, completion);
        this.$context = context;
        this.$uri = uri;
    }

    @Override
    public final a4.d_2 create(Object value, a4.d_2 completion) {
        // Each start gets a new instance that keeps the same context and URI.
        return new UriCopyCoroutine(this.$context, this.$uri, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((UriCopyCoroutine) create((s4.v_2) scope, (a4.d_2) completion)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        b4.a_2 suspended = b4.a_2.COROUTINE_SUSPENDED;
        S2.b_2.L(obj);
        // There is no suspension point, so the value from copyUriToApp is returned directly as the
        // result.
        return UriFileCopy.INSTANCE.copyUriToApp(this.$context, this.$uri);
    }
}
