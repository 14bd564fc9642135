package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

/**
 * Binding for an info item layout that has no bound variables.
 */
public final class InfoItemBinding extends BaseBinding {
    // Maps layout view ids to their index in the bindings array.
    public static final SparseIntArray viewIdIndex = new SparseIntArray();
    public long dirtyFlags = -1;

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
        this(root, mapBindings(root, 8, viewIdIndex));
    }

    private InfoItemBinding(View root, Object[] bindings) {
        // No local fields are observed, so g() always returns false.
        super(null, root, 0);
        ((LinearLayout) bindings[0]).setTag(null);
        setRootTag(root);
        synchronized (this) {
            // One pending bit, so d() is true until the first a() clears it.
            dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public void executeBindings() {
        // Nothing is bound; a pass only clears the pending bit.
        synchronized (this) {
            dirtyFlags = 0;
        }
    }

    @Override
    public boolean onFieldChange(int localFieldId, int bindingVersion, Object viewModel) {
        return false;
    }

    @Override
    public boolean setVariable(int variableResId, Object value) {
        return true;
    }

    /** Marks every binding dirty, as after construction, and schedules a pass. */
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1;
        }
        requestRebind();
    }
}
