/*
 * Holds one shared instance, built at class load from a ProductListenerFactory and the main
 * looper; the factory is exposed through the executor field.
 */
package app.mainthread;

import android.os.Looper;

import products.ProductListenerFactory;

public final class MainThreadExecutor {
    public static final MainThreadExecutor INSTANCE;
    public final ProductListenerFactory executor;

    static {
        ProductListenerFactory productListenerFactory = new ProductListenerFactory(9);
        Looper looper = Looper.getMainLooper();
        INSTANCE = new MainThreadExecutor(productListenerFactory, looper);
    }

    public MainThreadExecutor(ProductListenerFactory executor, Looper looper) {
        super();
        this.executor = executor;
    }
}
