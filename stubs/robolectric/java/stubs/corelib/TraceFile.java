// Stand-in for the maker's native core library (CoreLib-6.3.1): its trace file writer, in plain Java.
package stubs.corelib;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The one trace file of the process. Lines are appended as
 * "time level file:line func: message"; the file is restarted (the old one kept as ".old") when
 * it would grow beyond its size limit. Categories are the LogLevel ordinals (Off 0, Verbose 1,
 * Info 2, Debug 3, Error 4).
 */
public final class TraceFile {
    private static final String[] LEVELS = {"-", "V", "I", "D", "E"};
    private static String path;
    private static long maxBytes;
    private static Writer writer;
    private static int logLevel;

    private TraceFile() { }

    /** Open (append) the trace file; maxSizeInK is the size limit in KiB. */
    public static synchronized void open(String tracePath, int maxSizeInK) {
        close();
        path = tracePath;
        maxBytes = Math.max(1, maxSizeInK) * 1024L;
        try {
            File file = new File(tracePath);
            File dir = file.getParentFile();
            if (dir != null) dir.mkdirs();
            writer = new FileWriter(file, true);
        } catch (IOException e) {
            writer = null;
        }
    }

    public static synchronized void setLogLevel(int level) {
        logLevel = level;
    }

    public static synchronized int getLogLevel() {
        return logLevel;
    }

    public static synchronized void log(String file, String func, int line, String msg, int category) {
        if (writer == null) return;
        String level = (category >= 0 && category < LEVELS.length) ? LEVELS[category] : "?";
        String text = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                + ' ' + level + ' ' + file + ':' + line + ' ' + func + ": " + msg + '\n';
        try {
            File f = new File(path);
            if (f.length() + text.length() > maxBytes) {
                writer.close();
                File old = new File(path + ".old");
                old.delete();
                f.renameTo(old);
                writer = new FileWriter(f, false);
            }
            writer.write(text);
            writer.flush();
        } catch (IOException e) {
            close();
        }
    }

    public static synchronized void close() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException ignored) {
            }
            writer = null;
        }
    }

    /** The path while the file is open, else null. */
    public static synchronized String getPath() {
        return writer != null ? path : null;
    }
}
