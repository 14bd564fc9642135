package binding;

import android.view.View;

/**
 * Binding of the item layout scanble_item.
 */
public final class ScanBleItemBinding extends PlainItemBinding {
    public ScanBleItemBinding(View root) {
        super(root, 1);
    }
}
