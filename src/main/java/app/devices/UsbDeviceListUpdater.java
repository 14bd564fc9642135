/*
 * Rebuilds the USB device list shown in a dialog. It reads the currently attached devices from the
 * UsbManager and replaces the items of the UsbDeviceAdapter set on the binding's list view. A
 * missing manager gives an empty list, and if the list view holds another adapter or none, nothing
 * changes.
 */
package app.devices;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import app.binding.ActivityBinding;
import de.eltarix.lib.base.adapter.MultiLayoutListViewAdapter;
import de.eltarix.lib.tracelog.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Update the USB device list for the preferences
 */
public final class UsbDeviceListUpdater {
    public UsbManager usbManager;
    public WeakReference fragmentRef;
    public ActivityBinding binding;
    public AlertDialog controller;

    public final void refreshDeviceList() {
        final List<MultiLayoutListViewAdapter.ViewItem> list;
        UsbManager usbManager = this.usbManager;
        // A null manager leaves the map null, which logs a count of 0 and produces an empty list.
        final HashMap<String, UsbDevice> deviceList = usbManager != null ? usbManager.getDeviceList() : null;
        Logger logger = Logger.INSTANCE;
        logger.d("USB dev count: " + (deviceList != null ? deviceList.size() : 0));
        ActivityBinding aBinding = this.binding;
        // This assumes binding is set and binding.third is a ListView; the cast throws otherwise.
        ListAdapter adapter = ((ListView) aBinding.third).getAdapter();
        UsbDeviceAdapter usbDeviceAdapter = adapter instanceof UsbDeviceAdapter ? (UsbDeviceAdapter) adapter : null;
        if (usbDeviceAdapter != null) {
            if (deviceList != null) {
                list = new ArrayList<>();
                Iterator<Map.Entry<String, UsbDevice>> it = deviceList.entrySet().iterator();
                while (it.hasNext()) {
                    Object value = it.next().getValue();
                    // Devices are added in HashMap iteration order, which is undefined, so row
                    // order can change between refreshes.
                    list.add(new MultiLayoutListViewAdapter.ViewItem(value, -1));
                }
            } else {
                list = new ArrayList<>();
            }
            // The list is replaced even when empty, which clears rows for devices that were
            // unplugged.
            usbDeviceAdapter.setItemList(list);
        }
    }
}
