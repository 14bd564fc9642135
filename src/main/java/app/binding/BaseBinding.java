package app.binding;

import android.view.View;

import androidx.databinding.n_2;

public abstract class BaseBinding extends n_2 {
    /**
     * Passes all three arguments unchanged to n_2.
     */
    public BaseBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }
}
