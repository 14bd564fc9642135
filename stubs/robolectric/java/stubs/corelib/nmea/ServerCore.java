// Stand-in for the maker's native core library (CoreLib-6.3.1): its NMEA server with the readers,
// in plain Java.
package stubs.corelib.nmea;

import de.eltarix.lib.core.enums.IpcEnums;
import de.eltarix.lib.core.nmea.GGAString;
import de.eltarix.lib.core.nmea.NMEAString;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import stubs.corelib.Handles;
import stubs.corelib.LicenceService;

/**
 * One NMEA server: it owns the running reader (file replay, TCP, or a source whose data Java feeds
 * in), assembles lines, parses them and hands lines and sentence objects to the clients attached
 * to its port. While a reader runs, a watchdog reports once a second how long raw data and GGA
 * sentences are missing, and the raw data rate (as onRawDataBaudrates(ntrip 0, raw bit/s)).
 * <p>
 * Native source numbers: Offline 0, ComPort 1, File 2, USB 3, BtClassic 4, BtLowEnergy 5,
 * TcpIp 6, OnBoardGPS 7, SendEcho 8. The length of one second (replay pacing and watchdog) is the
 * system property {@code stubs.corelib.secondMs} (default 1000), so tests can run fast.
 */
public final class ServerCore {
    public static final int SRC_OFFLINE = 0, SRC_FILE = 2, SRC_USB = 3, SRC_BT_CLASSIC = 4, SRC_BT_LE = 5, SRC_TCPIP = 6,
            SRC_ONBOARD = 7;
    private static final Handles<ServerCore> HANDLES = new Handles<>();
    /** Second scheme of onNMEAStringsMissing: bit 1 << native ordinal, GGA = 2. */
    private static final int MISSING_GGA = 1 << 2;
    /** Raw data missing for this many seconds is reported. */
    private static final int MISSING_AFTER = 2;

    private final Object lock = new Object();
    private final LineAssembler assembler = new LineAssembler();
    private final NmeaParser parser = new NmeaParser();
    private volatile Short port;
    private volatile int source = SRC_OFFLINE;
    private boolean formatRawData;
    private boolean estimateAccuracy;
    private String parseBinary = "Off";
    private Writer dataLog;
    private String dataLogPath;

    private Thread reader;
    private Socket socket;
    private Thread watchdog;
    private volatile long lastDataMs, lastGgaMs;
    private final java.util.concurrent.atomic.AtomicLong bytesInSecond = new java.util.concurrent.atomic.AtomicLong();
    private volatile boolean ggaSeen, rawMissingReported;

    public static long create() {
        return HANDLES.add(new ServerCore());
    }

    public static ServerCore of(long handle) {
        return HANDLES.get(handle);
    }

    public static void destroy(long handle) {
        ServerCore s = HANDLES.remove(handle);
        if (s != null) {
            s.stopServer();
            s.stopDataLog();
        }
    }

    /** Between tests: every server stopped (after the clients were detached) and forgotten. */
    public static void resetAll() {
        for (ServerCore s : HANDLES.clear()) {
            s.stopServer();
            s.stopDataLog();
        }
    }

    static long secondMs() {
        return Math.max(1L, Long.getLong("stubs.corelib.secondMs", 1000L));
    }

    // ---------------------------------------------------------------------------------------
    // server and settings

    /** One server a port: a newer one takes the port over, and the older one stops. */
    public boolean startServer(short ipPort) {
        for (ServerCore other : HANDLES.all()) {
            if (other != this && other.servesPort(ipPort)) other.stopServer();
        }
        synchronized (this) {
            port = ipPort;
        }
        return true;
    }

    private synchronized boolean servesPort(short ipPort) {
        return port != null && port == ipPort;
    }

    public void stopServer() {
        stopReader();
        synchronized (this) {
            port = null;
        }
    }

    public synchronized int getInputSource() {
        return source;
    }

    public synchronized void setFormatRawData(boolean format) {
        formatRawData = format;
    }

    public synchronized void setEstimateAccuracy(boolean estimate) {
        estimateAccuracy = estimate;
    }

    public synchronized boolean getEstimateAccuracy() {
        return estimateAccuracy;
    }

    public synchronized void setParseBinary(String mode, boolean enable) {
        parseBinary = enable && mode != null ? mode : "Off";
    }

    public synchronized String getParseBinary() {
        return parseBinary;
    }

    // ---------------------------------------------------------------------------------------
    // NMEA data log

    public boolean startDataLog(String path, boolean append) {
        synchronized (lock) {
            closeDataLog();
            try {
                File file = new File(path);
                if (file.getParentFile() != null) file.getParentFile().mkdirs();
                dataLog = new FileWriter(file, append);
                dataLogPath = path;
                return true;
            } catch (IOException e) {
                dataLog = null;
                return false;
            }
        }
    }

    public String stopDataLog() {
        synchronized (lock) {
            String path = dataLogPath;
            closeDataLog();
            return path != null ? path : "";
        }
    }

    public boolean isDataLogOn() {
        synchronized (lock) {
            return dataLog != null;
        }
    }

    private void closeDataLog() {
        if (dataLog != null) {
            try {
                dataLog.close();
            } catch (IOException ignored) {
            }
        }
        dataLog = null;
        dataLogPath = null;
    }

    // ---------------------------------------------------------------------------------------
    // readers

    /** Replays a recorded file epoch by epoch; false when the file is missing. */
    public boolean startFileReader(String filePath, boolean looped, int eventCycleTime) {
        File file = new File(filePath);
        if (!file.isFile()) return false;
        final List<String> lines;
        try {
            lines = Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            return false;
        }
        stopReader();
        open(SRC_FILE);
        startReader(new Thread(() -> replay(lines, looped, eventCycleTime), "corelib-file-reader"));
        return true;
    }

    /** Connects and reads lines; refused without the TcpIpReader licence feature. */
    public boolean startTcpIpReader(String hostName, String ipAddress, short portNr, int connectTimeout) {
        if (!LicenceService.isFeatureLicensed("TcpIpReader")) return false;
        String host = (ipAddress != null && !ipAddress.isEmpty()) ? ipAddress : hostName;
        if (host == null || host.isEmpty()) return false;
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(host, portNr & 0xFFFF), Math.max(0, connectTimeout));
        } catch (IOException e) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
            return false;
        }
        stopReader();
        synchronized (this) {
            socket = s;
        }
        open(SRC_TCPIP);
        startReader(new Thread(() -> readStream(s), "corelib-tcp-reader"));
        return true;
    }

    /** Data arrive by feedRawBytes; refused without the BLEBinary licence feature. */
    public boolean startBtLowEnergyReader(String deviceName) {
        if (!LicenceService.isFeatureLicensed("BLEBinary")) return false;
        return startFedSource(SRC_BT_LE);
    }

    /** Data arrive by feedRawBytes (Java owns the socket) or feedNmeaData (platform NMEA). */
    public boolean startFedSource(int nativeSource) {
        stopReader();
        open(nativeSource);
        return true;
    }

    public void stopReader() {
        Thread t;
        Socket s;
        int old;
        synchronized (this) {
            old = source;
            if (old == SRC_OFFLINE) return;
            source = SRC_OFFLINE;
            t = reader;
            reader = null;
            s = socket;
            socket = null;
        }
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        if (t != null && t != Thread.currentThread()) t.interrupt();
        closed(old);
    }

    private synchronized void startReader(Thread t) {
        reader = t;
        t.setDaemon(true);
        t.start();
    }

    private synchronized boolean isCurrentReader() {
        return reader == Thread.currentThread();
    }

    private void open(int nativeSource) {
        synchronized (this) {
            source = nativeSource;
        }
        assembler.reset();
        parser.reset();
        lastDataMs = System.currentTimeMillis();
        bytesInSecond.set(0);
        ggaSeen = false;
        rawMissingReported = false;
        Short p = port;
        if (p != null) for (ClientCore c : NmeaHub.clients(p)) c.opened(nativeSource);
        Thread w = new Thread(this::watch, "corelib-watchdog");
        w.setDaemon(true);
        synchronized (this) {
            watchdog = w;
        }
        w.start();
    }

    private void closed(int oldSource) {
        synchronized (this) {
            if (watchdog != null && watchdog != Thread.currentThread()) watchdog.interrupt();
            watchdog = null;
        }
        synchronized (lock) {
            dispatch(parser.flush());
        }
        Short p = port;
        if (p != null) for (ClientCore c : NmeaHub.clients(p)) c.closed(oldSource);
    }

    private void replay(List<String> lines, boolean looped, int eventCycleTime) {
        do {
            String epochTime = null;
            int start = 0;
            for (int i = 0; i <= lines.size(); i++) {
                String t = i < lines.size() ? epochTime(lines.get(i)) : null;
                boolean end = i == lines.size();
                if (end || (t != null && epochTime != null && !t.equals(epochTime))) {
                    for (String line : lines.subList(start, i)) {
                        if (!isCurrentReader()) return;
                        feedNmeaData(line + "\r\n");
                    }
                    synchronized (lock) {
                        dispatch(parser.flush());
                    }
                    start = i;
                    if (!pause(epochSeconds(epochTime, t), eventCycleTime)) return;
                }
                if (t != null) epochTime = t;
            }
        } while (looped && isCurrentReader());
        if (isCurrentReader()) stopReader();
    }

    /** The UTC time field of GGA, RMC, GST and ZDA, which marks the epoch of a line. */
    private static String epochTime(String line) {
        if (line.length() < 7 || !line.startsWith("$")) return null;
        String type = line.substring(3, Math.min(6, line.length()));
        if (!(type.equals("GGA") || type.equals("RMC") || type.equals("GST") || type.equals("ZDA"))) return null;
        String[] f = line.split(",", 3);
        return f.length > 1 && !f[1].isEmpty() ? f[1] : null;
    }

    /** Recorded seconds between two epochs; 1 when unknown. */
    private static double epochSeconds(String from, String to) {
        Integer a = from != null ? NmeaParser.time(from) : null;
        Integer b = to != null ? NmeaParser.time(to) : null;
        if (a == null || b == null) return 1.0;
        double d = seconds(b) - seconds(a);
        return (d > 0 && d <= 10) ? d : 1.0;
    }

    private static double seconds(int packed) {
        return (packed >>> 24) * 3600 + ((packed >> 16) & 0xFF) * 60 + ((packed >> 8) & 0xFF) + (packed & 0xFF) / 100.0;
    }

    /** Waits in steps of the event cycle; false when the reader was stopped. */
    private boolean pause(double seconds, int eventCycleTime) {
        long until = System.currentTimeMillis() + Math.round(seconds * secondMs());
        long step = Math.max(1, Math.min(eventCycleTime > 0 ? eventCycleTime : 200, secondMs()));
        while (isCurrentReader()) {
            long left = until - System.currentTimeMillis();
            if (left <= 0) return true;
            try {
                Thread.sleep(Math.min(step, left));
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    private void readStream(Socket s) {
        byte[] buffer = new byte[4096];
        try {
            InputStream in = s.getInputStream();
            int n;
            while (isCurrentReader() && (n = in.read(buffer)) >= 0) feedRawBytes(buffer, n);
        } catch (IOException ignored) {
        }
        if (isCurrentReader()) stopReader();
    }

    private void watch() {
        while (true) {
            synchronized (this) {
                if (watchdog != Thread.currentThread() || source == SRC_OFFLINE) return;
            }
            try {
                Thread.sleep(secondMs());
            } catch (InterruptedException e) {
                return;
            }
            long now = System.currentTimeMillis();
            int rawSeconds = (int) ((now - lastDataMs) / secondMs());
            Short p = port;
            if (p == null) continue;
            if (rawSeconds >= MISSING_AFTER) {
                rawMissingReported = true;
                for (ClientCore c : NmeaHub.clients(p)) c.rawDataMissing(rawSeconds);
            } else if (rawMissingReported) {
                rawMissingReported = false;
                for (ClientCore c : NmeaHub.clients(p)) c.rawDataMissing(0);
            }
            // 10 bits per byte on a serial line
            long rate = bytesInSecond.getAndSet(0) * 10;
            if (rate > 0) for (ClientCore c : NmeaHub.clients(p)) c.baudrates(0, (int) rate);
            if (ggaSeen) {
                int ggaSeconds = (int) ((now - lastGgaMs) / secondMs());
                if (ggaSeconds >= MISSING_AFTER)
                    for (ClientCore c : NmeaHub.clients(p)) c.nmeaMissing(MISSING_GGA, ggaSeconds);
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // data

    /** Fed data go to the open source only; with no reader open they are dropped. */
    public boolean feedRawBytes(byte[] data, int len) {
        if (len <= 0 || source == SRC_OFFLINE) return false;
        lastDataMs = System.currentTimeMillis();
        bytesInSecond.addAndGet(len);
        for (String line : assembler.append(data, len)) handleLine(line);
        return true;
    }

    public boolean feedNmeaData(String sentences) {
        if (sentences == null || sentences.isEmpty() || source == SRC_OFFLINE) return false;
        lastDataMs = System.currentTimeMillis();
        bytesInSecond.addAndGet(sentences.length());
        for (String line : assembler.append(sentences)) handleLine(line);
        return true;
    }

    private void handleLine(String line) {
        synchronized (lock) {
            if (dataLog != null) {
                try {
                    dataLog.write(line);
                    dataLog.write("\r\n");
                    dataLog.flush();
                } catch (IOException e) {
                    closeDataLog();
                }
            }
            boolean isNmea = line.startsWith("$") || line.startsWith("!");
            int src = source;
            boolean formatted;
            synchronized (this) {
                formatted = formatRawData;
            }
            Short p = port;
            if (p != null) {
                long bit = rawBit(src);
                for (ClientCore c : NmeaHub.clients(p)) c.rawLine(src, bit, line, isNmea, formatted);
            }
            dispatch(parser.parse(line));
        }
    }

    private void dispatch(List<NmeaParser.Emit> emits) {
        Short p = port;
        for (NmeaParser.Emit e : emits) {
            NMEAString s = e.sentence;
            if (s instanceof GGAString && s.getValid()) {
                ggaSeen = true;
                lastGgaMs = System.currentTimeMillis();
            }
            if (p != null) for (ClientCore c : NmeaHub.clients(p)) c.nmea(e.bit, s);
        }
    }

    private static long rawBit(int nativeSource) {
        switch (nativeSource) {
            case 1: return IpcEnums.SUB_RAW_COM_PORT;
            case 2: return IpcEnums.SUB_RAW_FILE;
            case 3: return IpcEnums.SUB_RAW_USB;
            case 4: return IpcEnums.SUB_RAW_BT_CLASSIC;
            case 5: return IpcEnums.SUB_RAW_BT_LOWENERGY;
            case 6: return IpcEnums.SUB_RAW_TCPIP;
            case 7: return IpcEnums.SUB_RAW_ONBOARD;
            case 8: return IpcEnums.SUB_RAW_SEND_ECHO;
            default: return 0;
        }
    }
}
