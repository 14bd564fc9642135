/*
 * Checks that the data content provider serves the same fix the running app model holds. The test
 * launches the status screen, then polls the model's NMEA data until a GGA from second 1 or later
 * is present and the provider's GGA row shows that GGA's latitude. It then compares the row's
 * columns with the GGA and reads the status URI.
 */
package de.eltarix.lib.core.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;

import app.gps.AppModelHolder;

import de.eltarix.gpsconnector.status.model.StatusActivity;
import de.eltarix.launch.Launcher;
import de.eltarix.lib.core.nmea.GGAString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Cursor query(android.net.Uri uri) {
        Cursor c = app.getContentResolver().query(uri, null, null, null, null);
        // Fails the test on an empty cursor; on success the cursor sits on the first row, which
        // every getter call below reads.
        assertTrue(c.moveToFirst());
        return c;
    }

    @Test
    public void queryAnswersTheSimulationsLatestGgaAndTheActiveSource() throws Exception {
        Launcher.startActivity(app, StatusActivity.class);
        GGAString gga = null;
        Cursor row = null;
        // from the second epoch of demo.nmea on, until the provider's row shows the model's latest GGA
        for (int i = 0; i < 100 && (row == null || row.getDouble(2) != Math.toDegrees(gga.getPosition().getLatitude())); i++) {
            // Runs the work posted to the main looper, which Robolectric holds until idle() is
            // called; the sleep gives other threads time to deliver data.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            gga = AppModelHolder.getAppModel().nmeaModel.getNmeaData().getGga();
            // Leaving row null until a usable GGA exists also keeps the loop condition from
            // reading a null gga, since row == null short-circuits it.
            row = gga == null || gga.getUtcTime().getSecond() < 1 ? null : query(DataContract.DataGGA.INSTANCE.getCONTENT_URI());
        }
        assertArrayEquals(DataContract.DataGGA.INSTANCE.getPROJECTION(), row.getColumnNames());
        assertEquals(DataContract.DataGGA.GPS_QUALITY_GPS_FIX, row.getString(0));
        // The provider's longitude and latitude columns are expected in degrees of the position's
        // stored values, within 1e-9.
        assertEquals(Math.toDegrees(gga.getPosition().getLongitude()), row.getDouble(1), 1e-9);
        assertEquals(Math.toDegrees(gga.getPosition().getLatitude()), row.getDouble(2), 1e-9);
        assertEquals(gga.getPosition().getAltitude(), row.getDouble(3), 1e-9);
        assertEquals((int) gga.getUsedSatCount(), row.getInt(4));
        assertEquals(gga.getHdop(), row.getFloat(7), 1e-6f);

        Cursor status = query(DataContract.DataStatus.INSTANCE.getCONTENT_URI());
        // The active source must read as the simulation, and column 1 of the status row as 1.
        assertEquals(DataContract.DataStatus.GPS_SIMULATION, status.getString(0));
        assertEquals(1, status.getInt(1));
    }
}
