/*
 * Runs the default simulation source through the whole app. startAndWait sets how long a counted
 * second lasts, launches the status screen and polls until the main service exists and a condition
 * holds. The tests then read the foreground notification and the parsed NMEA data from the app
 * model, or the service's GGA history. tearDown destroys every service, so that no reader keeps
 * feeding later tests.
 */
package de.eltarix.gpsconnector.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import app.gps.AppModelHolder;

import de.eltarix.gpsconnector.R;
import de.eltarix.gpsconnector.status.model.StatusActivity;
import de.eltarix.launch.Launcher;
import de.eltarix.lib.core.nmea.GGAString;
import de.eltarix.lib.core.nmea.NMEAUnion;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainSvcTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // the host destroys the services: their reader stops and feeds no later test
        Launcher.services.values().forEach(android.app.Service::onDestroy);
        // The property is cleared so a later test that does not set it gets the default timing.
        System.clearProperty("stubs.corelib.secondMs");
    }

    /** Starts the status screen (default source: Simulation of demo.nmea) and waits for the condition. */
    private MainSvc startAndWait(long secondMs, BooleanSupplier until) throws Exception {
        // The value sets how many milliseconds one counted second of the replay lasts. The tests
        // use 1000 for real time and 5 for a fast replay.
        System.setProperty("stubs.corelib.secondMs", String.valueOf(secondMs));
        Launcher.startActivity(app, StatusActivity.class);
        // Up to 200 rounds, each advancing the looper by 100 ms and sleeping 50 ms, about ten
        // seconds of wall time. The service check comes first, because until holds only once data
        // flows.
        for (int i = 0; i < 200 && (AppModelHolder.getAppModel().getMainService() == null || !until.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertTrue(until.getAsBoolean());
        return AppModelHolder.getAppModel().getMainService();
    }

    @Test
    public void simulationFillsModelAndNotificationShowsFixQuality() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The expected text is built from the same resource and quality text as the app uses, so
        // it does not depend on the locale's wording.
        String fix = app.getString(R.string.fgnd_notice, GGAString.Companion.getQualityText(GGAString.Quality.GpsFix, false));
        startAndWait(1000, () -> {
            // 100 is the id the service's foreground notification is posted under. The loop waits
            // until its text names a GPS fix.
            Notification n = shadowOf(nm).getNotification(100);
            return n != null && fix.equals(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        });
        // The small icon follows the fix type, here a GPS fix.
        assertEquals(R.drawable.ic_gnss_gps, shadowOf(nm).getNotification(100).getSmallIcon().getResId());

        NMEAUnion data = AppModelHolder.getAppModel().nmeaModel.getNmeaData();
        GGAString gga = data.getGga();
        // demo.nmea: 48°08.23'N 11°34.53'E at about 519 m, 09:30 UTC, 10 satellites used of 12 in view
        assertEquals(48.137, Math.toDegrees(gga.getPosition().getLatitude()), 0.01);
        assertEquals(11.575, Math.toDegrees(gga.getPosition().getLongitude()), 0.01);
        assertEquals(519.5, gga.getPosition().getAltitude(), 1.0);
        assertEquals(9, gga.getUtcTime().getHour());
        assertEquals(10, (int) gga.getUsedSatCount());
        assertEquals(12, (int) data.getGsv().getViewSatCount());
    }

    @Test
    public void ggaHistoryKeepsTheLast50Fixes() throws Exception {
        // At 5 ms per second the replay produces fixes quickly enough to fill the history within
        // the wait.
        MainSvc svc = startAndWait(5, () -> {
            MainSvc s = AppModelHolder.getAppModel().getMainService();
            // The history is locked while it is read, because fixes are added to it from another
            // thread.
            synchronized (s.ggaHistory) {
                return s.ggaHistory.size() >= 50;
            }
        });
        // Ten more rounds give the replay time to add further fixes, so a size of exactly 50 shows
        // that older entries are dropped and not kept.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        synchronized (svc.ggaHistory) {
            assertEquals(50, svc.ggaHistory.size());
        }
    }
}
