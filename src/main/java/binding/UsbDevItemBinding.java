package binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Binding of the item layout usbdev_item: the root and eight text views (slots 1 to 8, tagged
 * binding_1 to binding_8 in the layout). The layout binds no variables.
 */
public final class UsbDevItemBinding extends ViewDataBinding {
    /** No view is looked up by id; the eight texts are found by their binding tags. */
    public static final SparseIntArray viewsWithIds = null;
    public long dirtyFlags = -1;

    public UsbDevItemBinding(View root) {
        super(null, root, 0);
        ((View) mapBindings(root, 9, viewsWithIds)[0]).setTag(null);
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
