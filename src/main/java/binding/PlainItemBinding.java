package binding;

import android.util.SparseIntArray;
import android.view.View;

import app.binding.BaseBinding;

/**
 * Binding of an item layout that binds no variables, so a pass has nothing to write: the generated item
 * bindings without variables differ only in their layout, its number of tagged views and the ids looked up.
 */
public abstract class PlainItemBinding extends BaseBinding {
    public long dirtyFlags = -1;

    protected PlainItemBinding(View root, int numBindings) {
        this(root, numBindings, null);
    }

    /** viewIds maps the ids of views that are looked up by id to their slots. */
    protected PlainItemBinding(View root, int numBindings, SparseIntArray viewIds) {
        super(null, root, 0);
        ((View) mapBindings(root, numBindings, viewIds)[0]).setTag(null);
        setRootTag(root);
        synchronized (this) {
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
        synchronized (this) {
            dirtyFlags = 0;
        }
    }

    @Override
    public boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return true;
    }

    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1;
        }
        requestRebind();
    }
}
