package binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Binding of an item layout that binds no variables, so a pass has nothing to write: the generated item
 * bindings of this package differ only in their layout and its number of tagged views.
 */
public abstract class PlainItemBinding extends ViewDataBinding {
    public long dirtyFlags = -1;

    protected PlainItemBinding(View root, int numBindings) {
        super(null, root, 0);
        ((View) mapBindings(root, numBindings, null)[0]).setTag(null);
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
