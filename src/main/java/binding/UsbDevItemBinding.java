package binding;

import android.view.View;

/**
 * Binding of the item layout usbdev_item: the root and eight text views (slots 1 to 8, tagged
 * binding_1 to binding_8 in the layout; no view is looked up by id).
 */
public final class UsbDevItemBinding extends PlainItemBinding {
    public UsbDevItemBinding(View root) {
        super(root, 9);
    }
}
