// Stand-in for the maker's native core library (CoreLib-6.3.1): its object handles, in plain Java.
package stubs.corelib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/** Native handles (the "nativeAddress" of JniBase): non-zero numbers mapped to the objects behind. */
public final class Handles<T> {
    private static final AtomicLong NEXT = new AtomicLong(0x1000);
    private final Map<Long, T> objects = new HashMap<>();

    public synchronized long add(T object) {
        long handle = NEXT.addAndGet(0x10);
        objects.put(handle, object);
        return handle;
    }

    public synchronized T get(long handle) {
        return objects.get(handle);
    }

    public synchronized T remove(long handle) {
        return objects.remove(handle);
    }

    /** The objects behind the handles, as a copy. */
    public synchronized List<T> all() {
        return new ArrayList<>(objects.values());
    }

    /** Forget all handles; the objects that were behind them. */
    public synchronized List<T> clear() {
        List<T> all = new ArrayList<>(objects.values());
        objects.clear();
        return all;
    }
}
