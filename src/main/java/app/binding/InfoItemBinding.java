package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import binding.PlainItemBinding;

/**
 * Binding for an info item layout that has no bound variables.
 */
public final class InfoItemBinding extends PlainItemBinding {
    // Maps layout view ids to their index in the bindings array.
    public static final SparseIntArray viewIdIndex = new SparseIntArray();

    static {
        viewIdIndex.put(2131362400, 1);
        viewIdIndex.put(2131362401, 2);
        viewIdIndex.put(2131362373, 3);
        viewIdIndex.put(2131362362, 4);
        viewIdIndex.put(2131362059, 5);
        viewIdIndex.put(2131362402, 6);
        viewIdIndex.put(2131362058, 7);
    }

    public InfoItemBinding(View root) {
        super(root, 8, viewIdIndex);
    }
}
