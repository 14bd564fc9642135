/*
 * Exercises the settings screen through the steps a user takes. Helpers open PrefsActivity from
 * the status toolbar or directly with the device extra, switch tabs, find preferences on the
 * visible page and mimic the list and text dialogs by calling the change listener before storing a
 * value. Tests then check the stored shared preferences, the page shown, the dialogs built from
 * shadowed USB and Bluetooth devices, and what the app model and main service have taken over once
 * the settings close back to the status screen.
 */
package de.eltarix.gpsconnector.prefs.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.TwoStatePreference;

import app.core.ConnectionType;
import app.core.GpsSettings;
import app.devices.BleFragment;
import app.devices.InputPrefsFragment;
import app.devices.SimuPrefsFragment;
import app.devices.SppFragment;
import app.devices.TcpIpPrefsFragment;
import app.devices.UsbPrefsFragment;
import app.gps.AppModelHolder;

import de.eltarix.gpsconnector.R;
import de.eltarix.gpsconnector.main.MainSvcSourcesTest;
import de.eltarix.gpsconnector.status.model.StatusActivity;
import de.eltarix.launch.Launcher;
import de.eltarix.lib.core.nmea.GGAString;
import de.eltarix.lib.core.units.Units;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PrefsActivityTest {

    private static void idle() {
        // One second of looper time lets page changes, dialog updates and posted work finish.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    private static Fragment page(PrefsActivity a) {
        // The fragment in viewPagerPrefs is the page currently shown. Which one it is depends on
        // the tab or the input type picked.
        return a.getSupportFragmentManager().findFragmentById(R.id.viewPagerPrefs);
    }

    private static <T extends Preference> T pref(PrefsActivity a, String key) {
        // The cast assumes the visible page is a preference fragment. A missing key gives null, so
        // a wrong page shows up as a failure where the result is used.
        return ((PreferenceFragmentCompat) page(a)).findPreference(key);
    }

    /** As the list dialog does when an entry is picked. */
    private static void pick(ListPreference list, String value) {
        // A listener that returns false vetoes the change, and the value is then left as it was,
        // as in the real dialog.
        if (list.callChangeListener(value)) list.setValue(value);
        idle();
    }

    /** As the text dialog does when OK is pressed. */
    private static void type(EditTextPreference edit, String text) {
        if (edit.callChangeListener(text)) edit.setText(text);
    }

    /** The status screen opens the settings with its toolbar button "GNSS device". */
    private static PrefsActivity openSettings(StatusActivity status) {
        Toolbar toolbar = status.findViewById(R.id.status_toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_GnssDevice, 0);
        // The settings are started for a result, and the intent must carry the device extra that
        // opens the input page.
        Intent started = shadowOf(status).getNextStartedActivityForResult().intent;
        assertTrue(started.getBooleanExtra("de.eltarix.gpsconnector.INTENT_GNSS_DEVICE", false));
        // Built from the same intent, so the activity sees that extra.
        PrefsActivity prefs = Robolectric.buildActivity(PrefsActivity.class, started).setup().get();
        idle();
        return prefs;
    }

    /** Back to the status screen: the settings close and their result arrives. */
    private static void closeSettings(StatusActivity status, PrefsActivity prefs) {
        prefs.finish();
        // receiveResult matches the request by the intent's request code and calls the status
        // screen's onActivityResult, which reloads the settings.
        shadowOf(status).receiveResult(prefs.getIntent(), Activity.RESULT_CANCELED, null);
        idle();
    }

    /** The settings as "GNSS device" opens them: the input page. */
    private static PrefsActivity openDeviceSettings() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrefsActivity.class)
                .putExtra("de.eltarix.gpsconnector.INTENT_GNSS_DEVICE", true);
        PrefsActivity a = Robolectric.buildActivity(PrefsActivity.class, intent).setup().get();
        idle();
        return a;
    }

    /** The settings opened from "GNSS device" with the given input type picked: its page shows. */
    private static PrefsActivity openInputPage(String type) {
        PrefsActivity a = openDeviceSettings();
        pick(pref(a, "pref_lvw_input"), type);
        return a;
    }

    /** Bluetooth on, with the scan and connect permissions granted. */
    private static BluetoothAdapter bluetoothOn() {
        Application app = RuntimeEnvironment.getApplication();
        // Both runtime permissions are granted up front, so scanning and listing do not stop for a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        return adapter;
    }

    @Test
    public void inputTypeIsStoredAndOpensItsPageWhichMoreReopens() throws Exception {
        PrefsActivity a = openDeviceSettings();
        // The values stored for the input types. pages holds, at the same index, the page each one
        // opens.
        String[] types = {"usbd", "blue", "btle", "tcpip", "simu"};
        Class<?>[] pages = {UsbPrefsFragment.class, SppFragment.class, BleFragment.class, TcpIpPrefsFragment.class,
                SimuPrefsFragment.class};
        for (int i = 0; i < types.length; i++) {
            assertTrue(page(a) instanceof InputPrefsFragment);
            pick(pref(a, "pref_lvw_input"), types[i]);
            assertEquals(types[i], PreferenceManager.getDefaultSharedPreferences(a).getString("pref_lvw_input", null));
            assertEquals(pages[i], page(a).getClass());
            // Back returns to the input page. "More" must then reopen the page for the stored
            // type.
            a.onBackPressed();
            idle();
            pref(a, "pref_obj_input_more").performClick();
            idle();
            assertEquals(pages[i], page(a).getClass());
            a.onBackPressed();
            idle();
        }
        // The on-board GPS has no page of its own.
        pick(pref(a, "pref_lvw_input"), "igps");
        assertTrue(page(a) instanceof InputPrefsFragment);
        assertFalse(pref(a, "pref_obj_input_more").isEnabled());
    }

    @Test
    public void changedSpeedUnitIsLoadedOnReturnToStatusScreen() throws Exception {
        StatusActivity status = Launcher.startActivity(RuntimeEnvironment.getApplication(), StatusActivity.class).get();
        idle();
        PrefsActivity prefs = openSettings(status);
        // Page index 4 is the tab that holds the speed unit list.
        prefs.getTabActivityViewModel().switchToPage(4);
        idle();
        pick(pref(prefs, "pref_lvw_units_speed"), "mph");
        closeSettings(status, prefs);
        // The app model holds the new unit only after the result has reached the status screen.
        assertEquals(Units.Velocity.MilesPerHour, AppModelHolder.getAppModel().unitNames.speedUnit);
    }

    /** A document provider that serves one picked file, as GET_CONTENT returns it. */
    public static final class PickedFileProvider extends ContentProvider {
        /**
         * Static, because Robolectric creates the provider itself. The test sets the file before
         * the app queries it.
         */
        static File file;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Only the display name column is served, and the app takes the name of its cache copy
            // from it.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_display_name"});
            cursor.addRow(new Object[]{file.getName()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void pickedSimulationFileIsCopiedIntoCacheAndReplayed() throws Exception {
        StatusActivity status = Launcher.startActivity(RuntimeEnvironment.getApplication(), StatusActivity.class).get();
        idle();
        PickedFileProvider.file = new File(status.getFilesDir(), "sydney.nmea");
        // Latitude 3351.0000 S is -(33 + 51/60) = -33.85°, south of the demo file's positive 48°,
        // so a negative latitude shows that this file is playing.
        Files.write(PickedFileProvider.file.toPath(), "$GPGGA,120000.00,3351.0000,S,15112.0000,E,1,08,1.00,10.0,M,20.0,M,,*7A\r\n"
                .getBytes(StandardCharsets.US_ASCII));
        // Registers the provider under the authority used in the content URI returned below.
        Robolectric.setupContentProvider(PickedFileProvider.class, "test.picked");

        PrefsActivity prefs = openSettings(status);
        pick(pref(prefs, "pref_lvw_input"), "simu");
        pref(prefs, "pref_obj_simu_default").performClick();
        pref(prefs, "pref_obj_simu_load").performClick();
        // The app starts a chooser, and the GET_CONTENT intent sits inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(prefs).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        shadowOf(prefs).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://test.picked/document/1")));
        File copy = new File(prefs.getCacheDir(), "sydney.nmea");
        // Up to 50 rounds of 100 ms. The copy is made off the main thread, and the stored file
        // name in the app model changes when it is done.
        for (int i = 0; i < 50 && !"sydney.nmea".equals(AppModelHolder.getAppModel().unitNames.simuFileName); i++) {
            Thread.sleep(100);
            idle();
        }
        assertTrue(copy.length() > 0);
        assertEquals("sydney.nmea", PreferenceManager.getDefaultSharedPreferences(prefs).getString("pref_obj_simu_myfile_name", null));

        closeSettings(status, prefs);
        GGAString gga = null;
        // Polls until the replayed GGA has a negative latitude, since a demo fix can still be
        // present at first.
        for (int i = 0; i < 50 && (gga == null || gga.getPosition().getLatitude() >= 0); i++) {
            Thread.sleep(100);
            idle();
            gga = AppModelHolder.getAppModel().nmeaModel.getNmeaData().getGga();
        }
        assertEquals(Math.toRadians(-33.85), gga.getPosition().getLatitude(), 1e-9);
    }

    @Test
    public void portThatIsNoNumberFallsBackToDefaultAndReaderStaysClosed() throws Exception {
        StatusActivity status = Launcher.startActivity(RuntimeEnvironment.getApplication(), StatusActivity.class).get();
        idle();
        PrefsActivity prefs = openSettings(status);
        pick(pref(prefs, "pref_lvw_input"), "tcpip");
        // A name under .invalid never resolves, so no connection can succeed.
        type(pref(prefs, "pref_obj_tcpip_hostname"), "gnss.invalid");
        // "abc" is not a number, so the stored port falls back to 80.
        type(pref(prefs, "pref_obj_tcpip_portnr"), "abc");
        closeSettings(status, prefs);
        GpsSettings settings = AppModelHolder.getAppModel().unitNames;
        assertEquals(ConnectionType.TcpIp, settings.connectionType);
        assertEquals(80, settings.tcpPort);
        Toolbar toolbar = status.findViewById(R.id.status_toolbar);
        // The status toolbar's subtitle ends with host:port, which shows the fallback port 80.
        assertTrue(toolbar.getSubtitle().toString().endsWith("gnss.invalid:80"));
        // Refused: the reader of the previous source is stopped and none runs.
        assertEquals(ConnectionType.Unknown, AppModelHolder.getAppModel().getMainService().getInputSource());
    }

    private static PrefsActivity openPage(int page) {
        // Built without the device extra, so the tabbed settings open and a tab can be picked by
        // index.
        PrefsActivity a = Robolectric.buildActivity(PrefsActivity.class).setup().get();
        a.getTabActivityViewModel().switchToPage(page);
        idle();
        return a;
    }

    @Test
    public void binaryParserListIsDisabledWithoutLicence() {
        // Tab 3 holds the binary parser list.
        PrefsActivity a = openPage(3);
        assertFalse(pref(a, "pref_lvw_nmea_bin").isEnabled());
    }

    @Test
    public void bootAutostartWithoutOverlayPermissionShowsNotice() {
        PrefsActivity a = openPage(5);
        Preference boot = pref(a, "pref_obj_bootup_start");
        boot.performClick();
        idle();
        // The switch is on even though the overlay permission is missing, and a dialog explains
        // that the permission is needed.
        assertTrue(((TwoStatePreference) boot).isChecked());
        android.widget.TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(a.getString(R.string.msg_overlay_permission), message.getText().toString());
    }

    @Test
    public void usbDeviceListShowsAttachedDeviceAndPickingSetsItsVendor() {
        Application app = RuntimeEnvironment.getApplication();
        UsbDevice device = MainSvcSourcesTest.ubloxDevice();
        // true grants access, so the list can read the device and no request comes up.
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);
        PrefsActivity a = openInputPage("usbd");
        pref(a, "pref_obj_usb_devlist").performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.list_devices);
        // One row for the one attached device. Picking it closes the dialog and sets the vendor
        // list to u-blox's value.
        assertEquals(1, list.getCount());
        shadowOf(list).performItemClick(0);
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("ublx", ((ListPreference) pref(a, "pref_lvw_usbd_vendor")).getValue());
    }

    @Test
    public void bleScanListsAdvertisingDeviceAndPickingStoresIt() {
        BluetoothAdapter adapter = bluetoothOn();
        // The scan lists only the supported vendors, found by name.
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        // The name sets whether the device belongs to a supported vendor.
        shadowOf(device).setName("RaceBox Mini 1");
        PrefsActivity a = openInputPage("btle");
        pref(a, "pref_obj_btle_scan").performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_scan_start).performClick();
        // The scan has no filters; the shadow delivers only to filtered scans, so the device is
        // reported to the running scan's callback as the platform does.
        shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().get(0).scanCallback()
                .onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, null, -50, 0));
        idle();
        ListView list = dialog.findViewById(R.id.ble_scan_list);
        assertEquals(1, list.getCount());
        shadowOf(list).performItemClick(0);
        idle();
        assertFalse(dialog.isShowing());
        // Picking a device stops the running scan.
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().isEmpty());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
        assertEquals("00:11:22:33:44:55", prefs.getString("pref_obj_btle_paired_addr", null));
        assertEquals("RaceBox Mini 1", prefs.getString("pref_obj_btle_paired_name", null));
        // The summary shows name [address].
        assertEquals("RaceBox Mini 1 [00:11:22:33:44:55]", pref(a, "pref_obj_btle_selected").getSummary().toString());
    }

    @Test
    public void sppPairedListPickStoresTheListedDevice() {
        BluetoothAdapter adapter = bluetoothOn();
        // A device with a blank name is left out of the list.
        BluetoothDevice blank = adapter.getRemoteDevice("00:11:22:33:44:77");
        // A blank name excludes the device from the list.
        shadowOf(blank).setName("");
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(device).setName("GNSS SPP");
        // LinkedHashSet keeps the blank device first. The list still holds one row, and its row 0
        // is the named device.
        shadowOf(adapter).setBondedDevices(new LinkedHashSet<>(Arrays.asList(blank, device)));
        PrefsActivity a = openInputPage("blue");
        pref(a, "pref_obj_blue_listall").performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, dialog.getListView().getCount());
        shadowOf(dialog.getListView()).performItemClick(0);
        idle();
        assertFalse(dialog.isShowing());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
        assertEquals("00:11:22:33:44:66", prefs.getString("pref_obj_blue_paired_addr", null));
        // The stored address and the summary both belong to the named device, so the row index
        // maps to the filtered list.
        assertEquals("GNSS SPP [00:11:22:33:44:66]", pref(a, "pref_obj_blue_paired").getSummary().toString());
    }
}
