/*
 * Runs a real IpcNMEAServer and an NMEAModel client over local port 3911 and checks what reaches
 * the model's listeners. setUp starts the server, connects the client and registers one Recorder
 * as both update and status listener. Each test then feeds data through a file reader or an
 * external-feed reader and waits on the Recorder's latches. The Recorder keeps only the first
 * sentence of each kind, so the assertions see the first epoch.
 */
package de.eltarix.lib.core.nmea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import de.eltarix.lib.core.enums.DeviceEnums;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NmeaServerTest {
    /**
     * A GGA and an RMC for the same position and time, each with its checksum and CRLF ending, as
     * the external-feed tests send them.
     */
    private static final String GGA = "$GPGGA,093000.00,4808.2292,N,01134.5294,E,1,10,0.90,519.4,M,47.6,M,,*50\r\n";
    private static final String RMC = "$GNRMC,093000.00,A,4808.2292,N,01134.5294,E,18.0,72.0,171226,2.9,E,A*25\r\n";

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final NMEAModel model = new NMEAModel();
    private final Recorder rec = new Recorder();
    private IpcNMEAServer server;

    /** Collects what the model hands to its listeners. */
    static final class Recorder implements NMEAModel.INMEAUpdate, NMEAModel.INMEAStatus {
        /**
         * These fields are volatile and the callbacks synchronized because they are written from
         * the listener callbacks and read by the test thread after a latch opens.
         */
        volatile GGAString gga;
        volatile RMCString rmc;
        volatile GSVString gsv;
        /**
         * Counts every GGA; only the first one, seen while the count is still 0, is stored.
         */
        volatile int ggaCount;
        /**
         * Opens once the first GGA, RMC and GSV have each arrived, one count apiece.
         */
        final CountDownLatch epoch = new CountDownLatch(3);
        /**
         * Opens once both the first report with GGA missing and the first no-data report with a
         * positive age have come in.
         */
        final CountDownLatch missing = new CountDownLatch(2);
        volatile int noDataSince;
        volatile Integer ggaMissing;

        @Override
        public synchronized void onNMEAChanged(NMEAUnion data, NMEAString.NmeaType type) {
            if (type == NMEAString.NmeaType.Gga && ggaCount++ == 0) { gga = data.getGga(); epoch.countDown(); }
            if (type == NMEAString.NmeaType.Rmc && rmc == null) { rmc = data.getRmc(); epoch.countDown(); }
            if (type == NMEAString.NmeaType.Gsv && gsv == null) { gsv = data.getGsv(); epoch.countDown(); }
        }

        @Override
        public synchronized void onNMEAMissing(Map<NMEAString.NmeaType, Integer> missed) {
            if (ggaMissing == null && missed.containsKey(NMEAString.NmeaType.Gga)) {
                ggaMissing = missed.get(NMEAString.NmeaType.Gga);
                missing.countDown();
            }
        }

        @Override
        public void onNMEADeviceSource(DeviceEnums.Source newSource, DeviceEnums.Source oldSource) { }

        @Override
        public synchronized void onNMEADeviceData(int baudRate, int command, int since) {
            if (noDataSince == 0 && since > 0) {
                noDataSince = since;
                missing.countDown();
            }
        }
    }

    @Before
    public void setUp() {
        // one stand-in "second" lasts 20 ms
        System.setProperty("stubs.corelib.secondMs", "20");
        // The property is set before the server and client start and is cleared in tearDown, since
        // system properties are shared by the whole JVM.
        server = new IpcNMEAServer();
        // not the app service's port: a service of an earlier test may still be replaying there
        assertTrue(server.startServer((short) 3911));
        model.startClient((short) 3911);
        model.registerUpdateListener(rec);
        model.registerStatusListener(rec);
    }

    @After
    public void tearDown() {
        server.stopReader();
        model.stopClient();
        server.stopServer();
        System.clearProperty("stubs.corelib.secondMs");
    }

    @Test
    public void demoFileReplayGivesGgaRmcAndGsv() throws Exception {
        // The reader takes a file path, so the asset is first copied into the files directory.
        File demo = new File(ctx.getFilesDir(), "demo.nmea");
        try (InputStream in = ctx.getAssets().open("demo.nmea")) {
            Files.copy(in, demo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        assertTrue(server.startFileReader(demo.getAbsolutePath(), false, 200));
        // Waits up to 5 s for the first GGA, RMC and GSV, then checks that the source was reported
        // as a file.
        assertTrue(rec.epoch.await(5, TimeUnit.SECONDS));
        assertEquals(DeviceEnums.Source.File, server.getInputSource());

        // first epoch of demo.nmea
        GGAString gga = rec.gga;
        // Converts ddmm.mmmm to radians: 4808.2292 is 48° plus 8.2292', or 48.13715°, and
        // 01134.5294 is 11.57549°.
        assertEquals(Math.toRadians(48 + 8.2292 / 60), gga.getPosition().getLatitude(), 1e-9);
        assertEquals(Math.toRadians(11 + 34.5294 / 60), gga.getPosition().getLongitude(), 1e-9);
        assertEquals(519.4, gga.getPosition().getAltitude(), 1e-3);
        assertEquals(GGAString.Quality.GpsFix, gga.getGpsQuality());
        assertEquals(10, (int) gga.getUsedSatCount());
        assertEquals(new de.eltarix.lib.utils.time.SimpleTime((byte) 9, (byte) 30, (byte) 0, (byte) 0), gga.getUtcTime());

        RMCString rmc = rec.rmc;
        assertEquals(18.0f, rmc.getSpeed(), 1e-4f);
        assertEquals(72.0f, rmc.getCourse(), 1e-4f);
        assertEquals(new de.eltarix.lib.utils.time.SimpleDate((short) 2026, (byte) 12, (byte) 17), rmc.getUtcDate());
        assertEquals(RMCString.FixStatus.Valid, rmc.getFixStatus());

        GSVString gsv = rec.gsv;
        // The GSV view has 12 satellites, 10 of them in use, which matches the GGA's used count;
        // PRNs 24 and 78 are among the unused.
        assertEquals(12, (int) gsv.getViewSatCount());
        assertEquals(12, gsv.getSatellites().size());
        int inUse = 0;
        for (GSVString.SatInfo sat : gsv.getSatellites()) {
            if (sat.getInUse()) inUse++;
            if (sat.getPrn() == 24 || sat.getPrn() == 78) assertFalse(sat.getInUse());
            if (sat.getPrn() == 67) assertEquals(NMEAString.SatSystem.Glonass, sat.getSystem());
        }
        assertEquals(10, inUse);
    }

    @Test
    public void badChecksumLineIsDropped() {
        assertTrue(server.startBtClassicReader());
        // Changing the GGA's checksum suffix makes it fail the check. The asserts run right after
        // the call, so delivery to the listeners must be complete when feedExternalString returns.
        server.feedExternalString(GGA.replace("*50", "*51") + RMC);
        assertNotNull(rec.rmc);
        assertNull(rec.gga);
    }

    @Test
    public void dataLogHoldsTheSentences() throws Exception {
        File log = new File(ctx.getFilesDir(), "logs/nmea.log");
        assertTrue(server.startBtClassicReader());
        assertTrue(server.startNmeaDataLog(log.getAbsolutePath(), false));
        assertTrue(server.isNmeaDataLogOn());
        // The length passed is the string's length, which equals the byte count because US-ASCII
        // uses one byte per character.
        server.feedExternalRawData((GGA + RMC).getBytes(StandardCharsets.US_ASCII), (GGA + RMC).length());
        server.stopNmeaDataLog();
        assertFalse(server.isNmeaDataLogOn());

        // The log must hold the fed bytes exactly, with nothing added or reordered.
        assertEquals(GGA + RMC, new String(Files.readAllBytes(log.toPath()), StandardCharsets.US_ASCII));
    }

    @Test
    public void missingDataIsReportedWhenTheSourceStops() throws Exception {
        assertTrue(server.startBtClassicReader());
        // One GGA is sent, then nothing more. Both the no-data age and the GGA missing count must
        // reach at least 2 within the 5 s wait.
        server.feedExternalString(GGA);
        assertTrue(rec.missing.await(5, TimeUnit.SECONDS));
        assertTrue(rec.noDataSince >= 2);
        assertTrue(rec.ggaMissing >= 2);
    }
}
