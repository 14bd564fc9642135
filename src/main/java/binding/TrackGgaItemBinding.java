package binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Binding of the item layout trackgga_item. The layout binds no variables, so a pass has nothing to write.
 */
public final class TrackGgaItemBinding extends ViewDataBinding {
    public long dirtyFlags = -1;

    public TrackGgaItemBinding(View root) {
        super(null, root, 0);
        ((View) mapBindings(root, 1, null)[0]).setTag(null);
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
