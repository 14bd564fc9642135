package binding;

import android.view.View;

/**
 * Binding of the item layout trackgga_item.
 */
public final class TrackGgaItemBinding extends PlainItemBinding {
    public TrackGgaItemBinding(View root) {
        super(root, 1);
    }
}
