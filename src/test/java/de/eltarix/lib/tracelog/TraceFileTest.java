/*
 * Checks end to end that a formatted error line reaches a trace file. The test initializes the
 * library, sets the log level, opens trace.log in the app's files directory with a start line,
 * logs one message with a format argument, closes the file, then reads it back.
 */
package de.eltarix.lib.tracelog;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import de.eltarix.lib.core.LibInit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TraceFileTest {

    @Test
    public void loggedLineReachesTraceFile() throws Exception {
        // As at app start: the library is loaded and the native logger installed.
        assertTrue(LibInit.INSTANCE.initialize(LibInit.Packages.GPSConnector));
        File trace = new File(RuntimeEnvironment.getApplication().getFilesDir(), "trace.log");

        Logger.INSTANCE.setLogLevel(TraceLog.LogLevel.Debug);
        assertTrue(Logger.INSTANCE.openLogFile(trace.getAbsolutePath(), 0x100000, "trace started"));
        Logger.INSTANCE.e("no data for %d s", 7);
        Logger.INSTANCE.closeLogFile();

        // Each assertion passes the whole file text as its message, so a failure shows what was
        // written.
        String text = new String(Files.readAllBytes(trace.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("trace started"));
        assertTrue(text, text.contains("no data for 7 s"));
    }
}
