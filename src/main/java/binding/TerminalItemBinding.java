package binding;

import android.view.View;

/**
 * Binding of the item layout terminal_item.
 */
public final class TerminalItemBinding extends PlainItemBinding {
    public TerminalItemBinding(View root) {
        super(root, 1);
    }
}
