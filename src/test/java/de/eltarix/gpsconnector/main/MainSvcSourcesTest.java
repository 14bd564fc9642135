/*
 * Drives each input source end to end. Before every test the status screen is launched, the
 * running MainSvc is taken from Launcher.services and the shared GpsSettings are reloaded. A test
 * then changes those settings and starts the reader from the activity or the service. It feeds
 * data through Robolectric shadows: NMEA messages, an RFCOMM socket, USB broadcasts, BLE scan
 * results and GATT callbacks. await then polls until the parsed GGA or the service's input source
 * shows the result. After each test the service is destroyed and the settings are reloaded,
 * because the model outlives a test.
 */
package de.eltarix.gpsconnector.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import app.core.ChipVendor;
import app.core.ConnectionType;
import app.core.GpsSettings;
import app.gps.GnssState;

import de.eltarix.gpsconnector.status.model.StatusActivity;
import de.eltarix.launch.Launcher;
import de.eltarix.lib.core.coord.CoordWGS84;
import de.eltarix.lib.core.mock.MockProvider;
import de.eltarix.lib.core.nmea.GGAString;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import stubs.host.ShadowClosingBluetoothSocket;
import stubs.host.ShadowRfcommDevice;
import stubs.host.ShadowTestProviderLocationManager;
import stubs.host.ShadowWaitingSystemClock;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Input sources chosen in the settings and started from the status screen, and what the service does with them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowRfcommDevice.class, ShadowClosingBluetoothSocket.class, ShadowWaitingSystemClock.class,
        ShadowTestProviderLocationManager.class})
public class MainSvcSourcesTest {
    // Used as the paired address for both SPP and BLE, so getRemoteDevice returns the same device
    // for the shadows and the settings.
    private static final String MAC = "00:11:22:33:44:55";
    // The checksum and trailing CR LF make this a complete sentence, which the parser needs before
    // it takes the position.
    private static final String GGA = "$GPGGA,120000.00,4807.0380,N,01131.0000,E,1,08,0.9,545.4,M,46.9,M,,*67\r\n";
    private final Application app = RuntimeEnvironment.getApplication();
    private StatusActivity activity;
    private MainSvc svc;
    private GpsSettings settings;

    @Before
    public void startApp() throws Exception {
        // one "second" of the native stand-in lasts 20 ms
        System.setProperty("stubs.corelib.secondMs", "20");
        // The service is found by type among the services Launcher started, so its start must have
        // happened by the time get() returns.
        activity = Launcher.startActivity(app, StatusActivity.class).get();
        svc = (MainSvc) Launcher.services.values().stream().filter(s -> s instanceof MainSvc).findFirst().get();
        // Waits until the app state's reference points at this very service, so a service left
        // from an earlier test cannot be picked up.
        await(() -> svc.appState.mainSvcRef != null && svc.appState.mainSvcRef.get() == svc);
        // unitNames is the GpsSettings object that the service reads, so the tests change the
        // settings by writing its fields directly.
        settings = svc.appState.unitNames;
        // the app model outlives a test: back to the stored (default) settings
        settings.load(app);
    }

    @After
    public void endApp() {
        // the host ends the service with the app (the app model outlives a test)
        svc.onDestroy();
        settings.load(app);
        System.clearProperty("stubs.corelib.secondMs");
    }

    // Up to 400 rounds, each advancing the main looper by 20 ms and sleeping 20 ms of real time,
    // about eight seconds in all. The final assertTrue fails the test if the condition never held.
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    // Returns null until a GGA has been parsed, so callers check for null before reading the
    // latitude.
    private CoordWGS84 ggaPosition() {
        GGAString gga = svc.appState.nmeaModel.getNmeaData().getGga();
        return gga != null ? gga.getPosition() : null;
    }

    /** The GGA sent: 48°07.038' N, 11°31' E (the simulation that the status screen starts is elsewhere). */
    private void assertMunichPosition() throws InterruptedException {
        // Positions are stored in radians. 48°07.038' is 48 + 7.038/60 = 48.1173°, and the 1e-4
        // tolerance keeps out the demo file's 48.137°.
        await(() -> ggaPosition() != null && Math.abs(Math.toDegrees(ggaPosition().getLatitude()) - 48.1173) < 1e-4);
        // 11°31' is 11 + 31/60 = 11.5167°.
        assertEquals(11.5167, Math.toDegrees(ggaPosition().getLongitude()), 1e-4);
    }

    @Test
    public void onBoardNmeaGivesPosition() throws Exception {
        settings.connectionType = ConnectionType.OnBoardGPS;
        activity.startReader();
        // The location manager is set up asynchronously after startReader, so the NMEA listener
        // may not exist yet.
        await(() -> svc.locationMgr != null);
        // the receiver sends its sentence every second, until the app has one
        await(() -> {
            // The message is sent again in every round, because the listener may register only
            // after the first sends.
            shadowOf(app.getSystemService(LocationManager.class)).simulateNmeaMessage(GGA, System.currentTimeMillis());
            return ggaPosition() != null && Math.abs(Math.toDegrees(ggaPosition().getLatitude()) - 48.1173) < 1e-4;
        });
        assertMunichPosition();
    }

    @Test
    public void shutdownAfterSetSecondsWithoutData() throws Exception {
        settings.shutdownEnabled = true;
        // With 30 seconds of no data and nothing ever sent, the shutdown path is the only thing
        // that can start the exit intent awaited below.
        settings.shutdownMissing = 30;
        // the on-board GPS sends nothing
        settings.connectionType = ConnectionType.OnBoardGPS;
        activity.startReader();
        await(() -> {
            Intent started = shadowOf(app).peekNextStartedActivity();
            // The service signals shutdown by starting an activity carrying this extra. peek
            // leaves the intent queued.
            return started != null && started.getBooleanExtra("de.eltarix.gpsconnector.INTENT_EXIT_APP", false);
        });
        // After shutdown the server's input source has fallen back to the enum's first constant.
        assertEquals(0, svc.nmeaServer.getInputSource().ordinal());
    }

    @Test
    public void tcpIpRefusedWithoutLicence() throws Exception {
        // Port 0 binds a free port, so a listener really exists at the target. The refusal
        // therefore comes from the missing licence, not from a failed connect.
        try (ServerSocket device = new ServerSocket(0)) {
            settings.connectionType = ConnectionType.TcpIp;
            settings.tcpHost = "127.0.0.1";
            settings.tcpPort = device.getLocalPort();
            // startReader on the service returns the state at once. Closed means it did not open
            // the TCP reader.
            assertEquals(GnssState.Closed, svc.startReader(settings));
        }
        assertEquals(ConnectionType.Unknown, svc.getInputSource());
    }

    /** Pairs a device, starts SPP from the status screen and returns the socket that the link connected. */
    private BluetoothSocket startSpp() throws Exception {
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // The device must be bonded for the SPP reader to find it by address.
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice(MAC)));
        settings.connectionType = ConnectionType.BluetoothSPP;
        settings.bluePairedAddr = MAC;
        activity.startReader();
        // ShadowRfcommDevice keeps the last socket it created in a static field, and the link
        // counts as up once that socket is connected.
        await(() -> ShadowRfcommDevice.lastSocket != null && ShadowRfcommDevice.lastSocket.isConnected());
        return ShadowRfcommDevice.lastSocket;
    }

    @Test
    public void sppBytesGivePosition() throws Exception {
        // Bytes written to the feeder become the socket's input stream, which the SPP reader
        // parses.
        shadowOf(startSpp()).getInputStreamFeeder().write(GGA.getBytes(StandardCharsets.US_ASCII));
        assertMunichPosition();
        assertEquals(ConnectionType.BluetoothSPP, svc.getInputSource());
    }

    @Test
    public void reconnectAfterMissingGga() throws Exception {
        settings.autoReconnect = true;
        // With autoReconnect on and a 5 s delay, a link with no GGA for that long is closed and
        // reopened.
        settings.reconnectDelay = 5;
        BluetoothSocket first = startSpp();
        shadowOf(first).getInputStreamFeeder().write(GGA.getBytes(StandardCharsets.US_ASCII));
        assertMunichPosition();
        // no GGA for 5 s: the service closes the link and opens it again
        await(() -> ShadowRfcommDevice.lastSocket != first && ShadowRfcommDevice.lastSocket.isConnected());
        assertEquals(ConnectionType.BluetoothSPP, svc.getInputSource());
    }

    /** A u-blox receiver (vendor 0x1546) on the USB bus; also used by the settings' USB list test. */
    public static UsbDevice ubloxDevice() {
        // The path, the 0x1546 vendor id and the serial "1" are the values the app sees. The empty
        // configuration array gives the device no interfaces.
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1546, 0x01A8, 2, 0, 0, "u-blox", "GNSS", "1.0",
                new UsbConfiguration[0], "1", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
    }

    @Test
    public void usbDeviceAttachedAsksPermissionThenOpens() throws Exception {
        UsbDevice device = ubloxDevice();
        settings.connectionType = ConnectionType.DeviceUSB;
        settings.chipVendor = ChipVendor.UBlox;
        // Added with access not granted (false), so the attach broadcast leads the service to ask
        // for permission instead of opening.
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, false);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
        // Still Unknown: without permission no USB reader runs.
        assertEquals(ConnectionType.Unknown, svc.getInputSource());
        // the user allows the access: the platform sends the app's PendingIntent with the device and the grant filled in
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);
        // FLAG_NO_CREATE returns only a PendingIntent that the app already made with an equal
        // intent and package. Otherwise it returns null and send() fails, so this also checks that
        // the permission request was made.
        PendingIntent request = PendingIntent.getBroadcast(app, 0, new Intent("de.eltarix.lib.core6.3.1.USB_PERMISSION")
                .setPackage(app.getPackageName()), PendingIntent.FLAG_NO_CREATE);
        // The fill-in intent adds the device and the grant to the app's broadcast, as the platform
        // does.
        request.send(app, 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        await(() -> svc.getInputSource() == ConnectionType.DeviceUSB);
    }

    /** Sets BLE as the source with the paired device, which advertises, so that a scan finds it. */
    private BluetoothDevice advertisingBleDevice() {
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        settings.connectionType = ConnectionType.BluetoothLE;
        settings.btlePairedAddr = MAC;
        BluetoothDevice device = adapter.getRemoteDevice(MAC);
        // Queued on the shadow scanner, so a scan started for this device reports it. -50 is the
        // signal strength in dBm.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0));
        return device;
    }

    @Test
    public void bleFoundDeviceRefusedWithoutLicence() throws Exception {
        BluetoothDevice device = advertisingBleDevice();
        // Opened: the service starts scanning even though, without a licence, it later opens no
        // reader.
        assertEquals(GnssState.Opened, svc.startReader(settings));
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one scan result: the advertised device.
        assertEquals(1, svc.bleConnection.getScanResults().size());
        assertEquals(ConnectionType.Unknown, svc.getInputSource());
        // GATT opens all the same; a notification with a GGA gives no position while no reader is open
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt,
                new BluetoothGattCharacteristic(UUID.randomUUID(), 0, 0), GGA.getBytes(StandardCharsets.US_ASCII));
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        // No GGA reached the NMEA model, so notifications are dropped while the input source is
        // Unknown.
        assertNull(svc.appState.nmeaModel.getNmeaData().getGga());
    }

    @Test
    public void bleReaderStartsOnceScanAndConnectAreGranted() throws Exception {
        advertisingBleDevice();
        // Both permissions start denied, so startReader has to request them.
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        activity.startReader();
        // the user allows scanning, then connecting
        for (String permission : new String[] {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}) {
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertEquals(permission, request.requestedPermissions[0]);
            shadowOf(app).grantPermissions(permission);
            // The result is handed straight to the activity, as the platform does after the user's
            // answer.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[] {PackageManager.PERMISSION_GRANTED});
        }
        // The scan runs only once both grants have arrived, and its one result shows that the BLE
        // reader started.
        await(() -> svc.bleConnection != null && svc.bleConnection.getScanResults().size() == 1);
    }

    @Test
    public void mockProviderGetsSimulationPositionWithEllipsoidalAltitude() throws Exception {
        settings.connectionType = ConnectionType.Simulation;
        settings.mockSet = true;
        settings.mockAltitude = MockProvider.MockAltitude.Ellipsoidal;
        // the user chose this app for mock locations
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode("android:mock_location",
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        activity.startReader();
        LocationManager platform = app.getSystemService(LocationManager.class);
        // The mock provider writes to the GPS provider, so the first last-known location is the
        // first mocked fix.
        await(() -> platform.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null);
        Location mocked = platform.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        // demo file: 48°08.2292' N, 11°34.5294' E, 519.4 m above the geoid, geoid 47.6 m
        assertEquals(48.137, mocked.getLatitude(), 1e-2);
        assertEquals(11.575, mocked.getLongitude(), 1e-2);
        assertTrue(mocked.isMock());
        GGAString gga = svc.appState.nmeaModel.getNmeaData().getGga();
        // The ellipsoidal height is the altitude above the geoid plus the geoid height: 519.4 +
        // 47.6 = 567.0 m, within 1 m.
        assertEquals(gga.getPosition().getAltitude() + gga.getGeoidHeight(), mocked.getAltitude(), 1.0);
    }
}
