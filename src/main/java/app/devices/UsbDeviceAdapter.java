/*
 * Fills one list row per USB device, all with a single layout. refreshView reads the UsbDevice
 * from the item and lists its bulk read endpoints grouped by interface. It then writes the vendor
 * id, product id, class, subclass, device name and a manufacturer/product label into the row's
 * text views. Items that are not a UsbDevice leave the row unchanged, and any missing text view is
 * skipped.
 */
package app.devices;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.view.View;
import android.widget.TextView;

import de.eltarix.gpsconnector.R;
import de.eltarix.lib.base.adapter.MultiLayoutListViewAdapter;
import de.eltarix.lib.core.usb.UsbConnection;
import kotlin.text.StringsKt;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The list of USB devices.
 */
public final class UsbDeviceAdapter extends MultiLayoutListViewAdapter {
    /**
     * One layout; this matches getItemViewType, which returns 0 for every item.
     */
    public final int layoutCount;

    public UsbDeviceAdapter(Context context) {
        super(context, R.layout.usb_device);
        this.layoutCount = 1;
    }

    @Override
    public int getItemViewType(MultiLayoutListViewAdapter.ViewItem viewItem) {
        return 0;
    }

    @Override
    public int getLayoutCount() {
        return this.layoutCount;
    }

    @Override
    public void refreshView(View view, MultiLayoutListViewAdapter.ViewItem viewItem) {
        // Localized labels placed in front of each hex value below.
        String string = getContext().getString(R.string.usb_core_vendor_id);
        String string2 = getContext().getString(R.string.usb_core_product_id);
        String string3 = getContext().getString(R.string.usb_core_class);
        String string4 = getContext().getString(R.string.usb_core_sub_class);
        Object itemData = viewItem.getItemData();
        UsbDevice usbDevice = itemData instanceof UsbDevice ? (UsbDevice) itemData : null;
        if (usbDevice != null) {
            StringBuilder sb = new StringBuilder();
            // Maps each interface number to its endpoint addresses; when the map is null the
            // endpoint text is left empty.
            Map<Integer, List<Integer>> bulkReadEndPoints = UsbConnection.Companion.getBulkReadEndPoints(usbDevice);
            if (bulkReadEndPoints != null) {
                for (Map.Entry<Integer, List<Integer>> entry : bulkReadEndPoints.entrySet()) {
                    // The builder is blank before the first interface, so a newline only separates
                    // later ones, e.g. "Interface[0] 0x81 (129) \nInterface[1] 0x82 (130) ".
                    if (!StringsKt.isBlank(sb)) {
                        sb.append("\n");
                    }
                    sb.append("Interface[" + entry.getKey() + "] ");
                    Iterator<Integer> it = entry.getValue().iterator();
                    while (it.hasNext()) {
                        int intValue = it.next().intValue();
                        // Each endpoint is shown in uppercase hex followed by decimal: 129 gives
                        // "0x81 (129) ".
                        String format = String.format("0x%X (%d) ", Arrays.copyOf(new Object[]{Integer.valueOf(intValue), Integer.valueOf(intValue)}, 2));
                        sb.append(format);
                    }
                }
            }
            TextView textView = (TextView) view.findViewById(R.id.ueDevSingleChannelEndpoints);
            if (textView != null) {
                textView.setText(sb.toString());
            }
            TextView textView2 = (TextView) view.findViewById(R.id.ueDevVendorId);
            if (textView2 != null) {
                // Lowercase hex padded to four digits: a vendor id of 1027 gives "0x0403" after
                // the label.
                String format2 = String.format(string + ": 0x%04x", Arrays.copyOf(new Object[]{Integer.valueOf(usbDevice.getVendorId())}, 1));
                textView2.setText(format2);
            }
            TextView textView3 = (TextView) view.findViewById(R.id.ueDevProductId);
            if (textView3 != null) {
                String format3 = String.format(string2 + ": 0x%04x", Arrays.copyOf(new Object[]{Integer.valueOf(usbDevice.getProductId())}, 1));
                textView3.setText(format3);
            }
            TextView textView4 = (TextView) view.findViewById(R.id.ueDevDeviceClass);
            if (textView4 != null) {
                // Class and subclass are padded to two digits: 255 gives "0xff".
                String format4 = String.format(string3 + ": 0x%02x", Arrays.copyOf(new Object[]{Integer.valueOf(usbDevice.getDeviceClass())}, 1));
                textView4.setText(format4);
            }
            TextView textView5 = (TextView) view.findViewById(R.id.ueDevDeviceSubClass);
            if (textView5 != null) {
                String format5 = String.format(string4 + ": 0x%02x", Arrays.copyOf(new Object[]{Integer.valueOf(usbDevice.getDeviceSubclass())}, 1));
                textView5.setText(format5);
            }
            TextView textView6 = (TextView) view.findViewById(R.id.ueDevDeviceName);
            if (textView6 != null) {
                textView6.setText(usbDevice.getDeviceName());
            }
            // A manufacturer "Maker" with product "Dongle" gives "Maker : Dongle". With only the
            // manufacturer the result is "Maker : ", with only the product it is "Dongle", and
            // with neither it is empty.
            String manufacturerName = usbDevice.getManufacturerName();
            if (manufacturerName == null) {
                manufacturerName = "";
            }
            if (manufacturerName.length() > 0) {
                manufacturerName = manufacturerName + " : ";
            }
            String productName = usbDevice.getProductName();
            // A blank product name is treated like a missing one.
            if (productName != null && !StringsKt.isBlank(productName)) {
                manufacturerName = manufacturerName + productName;
            }
            TextView textView7 = (TextView) view.findViewById(R.id.ueDevProductName);
            if (textView7 != null) {
                textView7.setText(manufacturerName);
            }
        }
    }
}
