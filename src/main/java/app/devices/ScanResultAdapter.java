/*
 * Fills each row of the BLE scan result list from a ScanResult, showing its signal strength,
 * device name and address, and uses a single row layout for all items.
 */
package app.devices;

import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import de.eltarix.gpsconnector.R;
import de.eltarix.lib.base.adapter.MultiLayoutListViewAdapter;

/**
 * ListView adapter for the search result dialog
 */
public final class ScanResultAdapter extends MultiLayoutListViewAdapter {

    // region Fields

    public final int layoutCount;

    // endregion Fields

    @Override
    public final int getItemViewType(MultiLayoutListViewAdapter.ViewItem viewItem) {
        // Every item uses view type 0; this stays inside the range 0 to getLayoutCount() minus 1
        // because the count is 1.
        return 0;
    }

    @Override
    public final int getLayoutCount() {
        return this.layoutCount;
    }

    @Override
    public final void refreshView(View rootView, MultiLayoutListViewAdapter.ViewItem value) {
        // Items whose data is not a ScanResult are left unchanged; the device is read without a
        // null check, so each ScanResult here must carry one.
        Object itemData = value.getItemData();
        ScanResult sr = itemData instanceof ScanResult ? (ScanResult) itemData : null;
        if (sr != null) {
            final String address = sr.getDevice().getAddress();
            final String name = sr.getDevice().getName();

            // Recalculate the details
            TextView text_view = rootView.findViewById(R.id.item_rssi);
            // Each view lookup is null-checked, so a row without one of these IDs skips that
            // field; the RSSI is shown as its plain integer, so -67 becomes the text -67.
            if (text_view != null) {
                text_view.setText(String.valueOf(sr.getRssi()));
            }

            text_view = rootView.findViewById(R.id.item_name);
            if (text_view != null) {
                text_view.setText(name);
            }

            text_view = rootView.findViewById(R.id.item_address);
            if (text_view != null) {
                text_view.setText(address);
            }
        }
    }

    public ScanResultAdapter(Context context){
        super(context, R.layout.item_ble_scan);
        this.layoutCount = 1;
    }
}
