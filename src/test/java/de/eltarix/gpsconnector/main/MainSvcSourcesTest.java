package de.eltarix.gpsconnector.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Input sources chosen in the settings and started from the status screen, and what the service does with them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainSvcSourcesTest.WaitingSystemClock.class)
public class MainSvcSourcesTest {
    /** As on a device, SystemClock.sleep waits: the SPP worker polls its socket's connect with it. */
    @Implements(SystemClock.class)
    public static class WaitingSystemClock extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long ms) {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static final String GGA = "$GPGGA,120000.00,4807.0380,N,01131.0000,E,1,08,0.9,545.4,M,46.9,M,,*67\r\n";
    private static final String MAC = "00:11:22:33:44:55";
    private final Application app = RuntimeEnvironment.getApplication();
    private StatusActivity activity;
    private MainSvc svc;
    private GpsSettings settings;

    @Before
    public void startApp() throws Exception {
        // one "second" of the native stand-in lasts 20 ms
        System.setProperty("stubs.corelib.secondMs", "20");
        activity = Launcher.startActivity(app, StatusActivity.class).get();
        svc = (MainSvc) Launcher.services.values().stream().filter(s -> s instanceof MainSvc).findFirst().get();
        await(() -> svc.appState.mainSvcRef != null);
        settings = svc.appState.unitNames;
    }

    @After
    public void shortSecondOff() {
        System.clearProperty("stubs.corelib.secondMs");
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private CoordWGS84 ggaPosition() {
        GGAString gga = svc.appState.nmeaModel.getNmeaData().getGga();
        return gga != null ? gga.getPosition() : null;
    }

    /** The GGA sent: 48°07.038' N, 11°31' E (the simulation that the status screen starts is elsewhere). */
    private void assertMunichPosition() throws InterruptedException {
        await(() -> ggaPosition() != null && Math.abs(Math.toDegrees(ggaPosition().getLatitude()) - 48.1173) < 1e-4);
        assertEquals(11.5167, Math.toDegrees(ggaPosition().getLongitude()), 1e-4);
    }

    /** Pairs a device, starts SPP from the status screen and returns the socket the worker connected. */
    private BluetoothSocket startSpp() throws Exception {
        BluetoothAdapter adapter = app.getSystemService(android.bluetooth.BluetoothManager.class).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(MAC);
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        settings.connectionType = ConnectionType.BluetoothSPP;
        settings.bluePairedAddr = MAC;
        activity.startReader();
        await(() -> {
            BluetoothSocket socket = sppSocket();
            return socket != null && socket.isConnected();
        });
        return sppSocket();
    }

    private BluetoothSocket sppSocket() {
        try {
            if (svc.btDevConnection == null) return null;
            Object worker = field(svc.btDevConnection, "m_BtWorker");
            return worker == null ? null : (BluetoothSocket) field(worker, "m_Socket");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void sppBytesGivePosition() throws Exception {
        OutputStream device = shadowOf(startSpp()).getInputStreamFeeder();
        device.write(GGA.getBytes(StandardCharsets.US_ASCII));
        device.flush();
        assertMunichPosition();
    }

    @Test
    public void onBoardNmeaGivesPosition() throws Exception {
        settings.connectionType = ConnectionType.OnBoardGPS;
        activity.startReader();
        await(() -> svc.locationMgr != null);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app.getSystemService(LocationManager.class)).simulateNmeaMessage(GGA, System.currentTimeMillis());
        assertMunichPosition();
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
        List<Location> received = new ArrayList<>();
        app.getSystemService(LocationManager.class).requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
                received::add, Looper.getMainLooper());
        await(() -> !received.isEmpty());
        Location mocked = received.get(received.size() - 1);
        // demo file: 48°08.2292' N, 11°34.5294' E, 519.4 m above the geoid, geoid 47.6 m
        assertEquals(48.13715, mocked.getLatitude(), 1e-3);
        assertEquals(11.57549, mocked.getLongitude(), 1e-3);
        assertTrue(mocked.isMock());
        GGAString gga = svc.appState.nmeaModel.getNmeaData().getGga();
        assertEquals(gga.getPosition().getAltitude() + gga.getGeoidHeight(), mocked.getAltitude(), 0.01);
    }

    @Test
    public void shutdownAfterSetSecondsWithoutData() throws Exception {
        settings.shutdownEnabled = true;
        settings.shutdownMissing = 30;
        // the on-board GPS sends nothing
        settings.connectionType = ConnectionType.OnBoardGPS;
        activity.startReader();
        await(() -> {
            Intent started = shadowOf(app).peekNextStartedActivity();
            return started != null && started.getBooleanExtra("de.eltarix.gpsconnector.INTENT_EXIT_APP", false);
        });
        assertEquals(0, svc.nmeaServer.getInputSource().ordinal());
    }

    @Test
    public void reconnectAfterMissingGga() throws Exception {
        settings.autoReconnect = true;
        settings.reconnectDelay = 5;
        BluetoothSocket first = startSpp();
        first.getInputStream();
        shadowOf(first).getInputStreamFeeder().write(GGA.getBytes(StandardCharsets.US_ASCII));
        await(() -> ggaPosition() != null);
        // no more GGA: after 5 s the service stops and opens the link again
        await(() -> {
            BluetoothSocket socket = sppSocket();
            return socket != null && socket != first && socket.isConnected();
        });
        assertEquals(ConnectionType.BluetoothSPP, svc.getInputSource());
    }

    @Test
    public void tcpIpRefusedWithoutLicence() throws Exception {
        try (ServerSocket device = new ServerSocket(0)) {
            settings.connectionType = ConnectionType.TcpIp;
            settings.tcpHost = "127.0.0.1";
            settings.tcpPort = device.getLocalPort();
            assertEquals(GnssState.Closed, svc.startReader(settings));
        }
        assertEquals(ConnectionType.Unknown, svc.getInputSource());
    }
}
