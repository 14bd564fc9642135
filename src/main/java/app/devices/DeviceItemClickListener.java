/*
 * Handles row taps in three list dialogs, chosen by kind. Kind 0 saves a scanned BLE device for
 * the BLE page, kind 1 copies a USB device's vendor into the USB page's vendor preference, and any
 * other kind opens a map for a GGA position. Each branch unwraps the tapped row the same way, from
 * the adapter's Int2Any item to its ViewItem to the payload, and does nothing further when a step
 * is null or of another type. Owners reach their fragment through a Reference, so the fragment may
 * be gone, and a branch still closes its dialog once it reaches that step.
 */
package app.devices;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import androidx.preference.ListPreference;

import app.core.PrefsViewModel;
import app.databinding.ListBinding;
import app.gnss.ui.ComponentHolder;
import app.gnss.ui.PositionAdapter;
import app.gnss.ui.TachoFragment;
import de.eltarix.gpsconnector.prefs.model.PrefsActivity;
import de.eltarix.lib.base.adapter.MultiLayoutListViewAdapter;
import de.eltarix.lib.core.bt.BtBleConnection;
import de.eltarix.lib.core.coord.Angle;
import de.eltarix.lib.core.coord.CoordWGS84;
import de.eltarix.lib.core.nmea.GGAString;
import de.eltarix.lib.core.usb.UsbMode;
import de.eltarix.lib.tracelog.Logger;
import de.eltarix.lib.utils.data.Int2Any;

import java.lang.ref.Reference;

/**
 * OnItemClickListener class, which is reused for AdapterViews.
 * <P>Currently used for:
 * <UL>
 *  <LI>Usb devices
 *  <LI>Bluetooth devices
 *  <LI>GGA positions
 * </UL>
 */
public final class DeviceItemClickListener implements AdapterView.OnItemClickListener {

    // region Fields

    /** Specific owner instance */
    public final Object owner;

    /** Related adapter */
    public final MultiLayoutListViewAdapter adapter;

    /**
     * Selects the branch in onItemClick; the owner and adapter must be of the types that branch
     * casts to, or the cast throws ClassCastException.
     */
    public final int kind;

    // endregion Fields


    public DeviceItemClickListener(Object owner, MultiLayoutListViewAdapter adapter, int kind){
        this.kind = kind;
        this.owner = owner;
        this.adapter = adapter;
    }


    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id){

        /** @noinspection EnhancedSwitchMigration*/
        switch(kind) {

            case 0:
                // region Bluetooth LE devices
                {
                    ScanDialogState state = (ScanDialogState) owner;
                    ScanResultAdapter btDevAdapter = (ScanResultAdapter) adapter;

                    // *** Ok, clicked on a device ***
                    // -> select the device and close the FindDevice dialog
                    Int2Any item = btDevAdapter.getItem(position);
                    // A null item or a value that is not a ViewItem leaves leItem null, so a tap
                    // on a row without a scan result only hides the progress bar below.
                    Object value = (item == null) ? null : item.getValue();
                    MultiLayoutListViewAdapter.ViewItem leItem = (value instanceof MultiLayoutListViewAdapter.ViewItem) ? (MultiLayoutListViewAdapter.ViewItem) value : null;
                    if (leItem != null)
                    {
                        Object valueItem = leItem.getItemData();
                        ScanResult leScanResult = (valueItem instanceof ScanResult) ? (ScanResult) valueItem : null;
                        if (leScanResult != null) {
                            BluetoothDevice device = leScanResult.getDevice();
                            if (device != null) {
                                // cancelScan hides the progress bar, stops any running scan and
                                // clears the view model's connection and context reference before
                                // the device is saved.
                                state.cancelScan();
                                Reference parentRef = state.parentRef;
                                BleFragment frag = (BleFragment) parentRef.get();
                                if (frag != null) {
                                    String devName = device.getName();
                                    String devAddr = device.getAddress();
                                    // Save the selected device in preferences
                                    PrefsActivity act = frag.getPrefsActivity();
                                    if (act != null) {
                                        // Stopping is guarded by a null check, so a connection
                                        // already released by cancelScan is not touched again.
                                        PrefsViewModel viewModel = (PrefsViewModel) act.getTabActivityViewModel();
                                        BtBleConnection btle = viewModel.bleConnection;
                                        if (btle != null){
                                            btle.stopScan();
                                        }
                                        viewModel.bleConnection = null;
                                        viewModel.contextRef = null;
                                        // Name and address go to the settings as the device
                                        // returns them; updateSelectedDevice then rebuilds the
                                        // page summary from the saved values.
                                        frag.prefsManager.unitNames.savePairedBtle(act, devName, devAddr);
                                        frag.updateSelectedDevice();
                                    }
                                }
                                // The dialog is cancelled whether or not the fragment is still
                                // alive, but only once a device was found in the row.
                                Dialog dialog = state.dialog;
                                dialog.cancel();
                            }
                        }
                    }

                    // This line runs on every tap, valid or not, so the progress bar is hidden
                    // even when the row held no scan result and the dialog stays open.
                    ListBinding binding = state.binding;
                    ((ProgressBar) binding.fourthChild).setVisibility(View.GONE);
                    break;
                }
                // endregion Bluetooth LE devices

            case 1:
                // region USB devices

                {
                    // The owner must be a UsbDeviceListUpdater and the adapter a UsbDeviceAdapter;
                    // unwrapping follows the BLE branch but requires a UsbDevice payload.
                    UsbDeviceListUpdater uni = (UsbDeviceListUpdater) owner;
                    UsbDeviceAdapter usbDevAdapter = (UsbDeviceAdapter) adapter;

                    // *** Ok, clicked on a device ***
                    // -> select the device and close the find device dialog
                    Int2Any item = usbDevAdapter.getItem(position);
                    Object value = (item == null) ? null : item.getValue();
                    MultiLayoutListViewAdapter.ViewItem leItem = (value instanceof MultiLayoutListViewAdapter.ViewItem) ? (MultiLayoutListViewAdapter.ViewItem) value : null;
                    if (leItem != null)
                    {
                        Object valueItem = leItem.getItemData();
                        UsbDevice usbDev = (valueItem instanceof UsbDevice) ? (UsbDevice) valueItem : null;
                        if (usbDev != null)
                        {
                            Reference parentRef = uni.fragmentRef;
                            UsbPrefsFragment frag = (UsbPrefsFragment) parentRef.get();
                            if (frag != null)
                            {
                                // Set the Vendor ID immediately in the relating pref object
                                int vendorId = usbDev.getVendorId();
                                // The product ID only goes to the log; only the vendor ID decides
                                // the stored key.
                                int productId = usbDev.getProductId();

                                // Just for the infos from where the Values came from
                                String vendorName;
                                /** @noinspection EnhancedSwitchMigration*/
                                switch (vendorId) {
                                    // Vendor IDs are compared by value and mapped to a
                                    // four-letter key that is stored in the vendor preference.
                                    case UsbMode.VENDOR_UBLOX:
                                        vendorName = "ublx";
                                        break;

                                    case UsbMode.VENDOR_STMICRO:
                                        vendorName = "stmi";
                                        break;

                                    case UsbMode.VENDOR_MEDIATEK:
                                        vendorName = "mtek";
                                        break;

                                    case UsbMode.VENDOR_FTDI:
                                        vendorName = "ftdi";
                                        break;

                                    case UsbMode.VENDOR_SIL_LABS:
                                        vendorName = "slab";
                                        break;

                                    case UsbMode.VENDOR_PROLIFIC:
                                        vendorName = "prol";
                                        break;

                                    // A vendor ID that matches none of the constants falls back to
                                    // genx. For example, a device whose ID equals
                                    // UsbMode.VENDOR_FTDI stores ftdi, and one matching no
                                    // constant stores genx.
                                    default:
                                        vendorName = "genx";
                                        break;
                                }

                                Logger.INSTANCE.d("USB device selected: V=" + vendorId + " P=" + productId + " K=" + vendorName);

                                // Now update the preference
                                ListPreference pref = (ListPreference) frag.findPreference("pref_lvw_usbd_vendor");
                                // The value goes straight into the ListPreference; a missing key
                                // skips the update, and the dialog is still closed.
                                if (pref != null) {pref.setValue(vendorName);}
                            }

                            // Close dialog
                            Dialog dialog = uni.controller;
                            dialog.cancel();
                        }
                    }
                }
                // endregion USB devices
                break;

            default:
                // region GGA position
                {
                    // Any kind other than 0 and 1 lands here; the owner must be a ComponentHolder
                    // and the adapter a PositionAdapter.
                    ComponentHolder holder = (ComponentHolder) owner;

                    PositionAdapter myAdapter = (PositionAdapter) adapter;

                    Int2Any item = myAdapter.getItem(position);
                    Object value = (item != null) ? item.getValue() : null;
                    MultiLayoutListViewAdapter.ViewItem viewItem = value instanceof MultiLayoutListViewAdapter.ViewItem ? (MultiLayoutListViewAdapter.ViewItem) value : null;
                    if (viewItem != null) {
                        Object valueItem = viewItem.getItemData();
                        GGAString nmeaItem = valueItem instanceof GGAString ? (GGAString) valueItem : null;
                        if (nmeaItem != null) {
                            CoordWGS84 coord = nmeaItem.getPosition();
                            if (coord != null) {
                                // The position's latitude and longitude are wrapped as radian
                                // Angles so that getDeg yields degrees, for example pi/4 rad
                                // becomes 45 degrees.
                                Angle lat = new Angle(coord.getLatitude(), Angle.System.Rad);
                                Angle lon = new Angle(coord.getLongitude(), Angle.System.Rad);
                                // The query string joins latitude and then longitude, both in
                                // degrees, with a plus sign.
                                String url = "http://maps.google.com/maps?q=loc:" + lat.getDeg() + "+" + lon.getDeg();

                                // Any exception while resolving the fragment or starting the
                                // viewer, such as no app handling the VIEW intent, is logged and
                                // not rethrown, so the dialog below still closes.
                                try {
                                    Reference fragmentRef = holder.ref;

                                    TachoFragment fragment = (TachoFragment) fragmentRef.get();
                                    if (fragment != null) {
                                        // getActivity returns null once the fragment is detached,
                                        // and then no intent is started.
                                        Context ctx = fragment.getActivity();
                                        if (ctx != null) {
                                            Intent i = new Intent("android.intent.action.VIEW", Uri.parse(url));
                                            ctx.startActivity(i);
                                        }
                                    }
                                } catch (Exception ex) {
                                    Logger.INSTANCE.ex(ex);
                                }
                                // The dialog closes after any valid position, even when no
                                // activity was started; rows without a position leave it open.
                                Dialog dialog = holder.m_Dialog;
                                dialog.cancel();
                            }
                        }
                    }
                }
                // endregion GGA position
                break;
        }
    }
}
