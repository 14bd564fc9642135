package de.eltarix.gpsconnector.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import app.core.ConnectionType;
import app.core.GpsSettings;
import app.gps.GnssState;

import de.eltarix.gpsconnector.status.model.StatusActivity;
import de.eltarix.launch.Launcher;
import de.eltarix.lib.core.coord.CoordWGS84;
import de.eltarix.lib.core.nmea.GGAString;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Input sources chosen in the settings and started from the status screen, and what the service does with them. */
@RunWith(RobolectricTestRunner.class)
public class MainSvcSourcesTest {
    private static final String GGA = "$GPGGA,120000.00,4807.0380,N,01131.0000,E,1,08,0.9,545.4,M,46.9,M,,*67\r\n";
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
        await(() -> svc.appState.mainSvcRef != null && svc.appState.mainSvcRef.get() == svc);
        settings = svc.appState.unitNames;
        // the app model outlives a test: back to the stored (default) settings
        settings.load(app);
    }

    @After
    public void endApp() {
        // the host ends the service with the app (the app model outlives a test)
        svc.onDestroy();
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

    @Test
    public void onBoardNmeaGivesPosition() throws Exception {
        settings.connectionType = ConnectionType.OnBoardGPS;
        activity.startReader();
        await(() -> svc.locationMgr != null);
        // the receiver sends its sentence every second, until the app has one
        await(() -> {
            shadowOf(app.getSystemService(LocationManager.class)).simulateNmeaMessage(GGA, System.currentTimeMillis());
            return ggaPosition() != null && Math.abs(Math.toDegrees(ggaPosition().getLatitude()) - 48.1173) < 1e-4;
        });
        assertMunichPosition();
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
