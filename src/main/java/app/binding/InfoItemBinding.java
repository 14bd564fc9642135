package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import binding.PlainItemBinding;
import de.eltarix.gpsconnector.R;

/**
 * Binding for an info item layout that has no bound variables.
 */
public final class InfoItemBinding extends PlainItemBinding {
    // Maps layout view ids to their index in the bindings array.
    public static final SparseIntArray viewIdIndex = new SparseIntArray();

    static {
        viewIdIndex.put(R.id.tv_sat_id, 1);
        viewIdIndex.put(R.id.tv_sat_strength, 2);
        viewIdIndex.put(R.id.tv_elevation, 3);
        viewIdIndex.put(R.id.tv_azimuth, 4);
        viewIdIndex.put(R.id.iv_sat_logo, 5);
        viewIdIndex.put(R.id.txt_sat_system, 6);
        viewIdIndex.put(R.id.iv_sat_in_use, 7);
    }

    public InfoItemBinding(View root) {
        super(root, 8, viewIdIndex);
    }
}
