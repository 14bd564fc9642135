// Stand-in for the maker's native core library (CoreLib-6.3.1): its IPC client, in plain Java.
package stubs.corelib.nmea;

import de.eltarix.lib.core.nmea.GGAString;
import de.eltarix.lib.core.nmea.GSAString;
import de.eltarix.lib.core.nmea.GSTString;
import de.eltarix.lib.core.nmea.GSVString;
import de.eltarix.lib.core.nmea.HDTString;
import de.eltarix.lib.core.nmea.IpcNMEAClient;
import de.eltarix.lib.core.nmea.NMEAString;
import de.eltarix.lib.core.nmea.RMCString;
import de.eltarix.lib.core.nmea.ZDAString;
import de.eltarix.lib.core.enums.IpcEnums;

import stubs.corelib.Handles;

/**
 * One attached client: a notification mask per group (native group numbers Status 1, RawData 2,
 * NMEA 3, RTCM 4, Command 5) and the Java object whose callbacks it calls.
 */
public final class ClientCore {
    static final int GROUP_STATUS = 1, GROUP_RAW = 2, GROUP_NMEA = 3;
    private static final Handles<ClientCore> HANDLES = new Handles<>();

    private final IpcNMEAClient client;
    private final long[] masks = new long[6];
    private Short port;
    private int pseudoMask = 0xFFFF;
    private final NmeaParser singleParser = new NmeaParser();

    private ClientCore(IpcNMEAClient client) {
        this.client = client;
    }

    public static long create(IpcNMEAClient client) {
        return HANDLES.add(new ClientCore(client));
    }

    public static ClientCore of(long handle) {
        return HANDLES.get(handle);
    }

    /** Detach and forget the handle; no callbacks afterwards. */
    public static void destroy(long handle) {
        ClientCore c = HANDLES.remove(handle);
        if (c != null) c.stop();
    }

    /** Between tests: every client detached and forgotten. */
    public static void resetAll() {
        NmeaHub.clear();
        HANDLES.clear();
    }

    /** "robotID" carries the server's port; only this process is reachable. */
    public synchronized boolean start(String hostname, short port) {
        if (this.port != null) NmeaHub.detach(this.port, this);
        this.port = port;
        NmeaHub.attach(port, this);
        return true;
    }

    public synchronized void stop() {
        if (port != null) NmeaHub.detach(port, this);
        port = null;
    }

    public synchronized boolean setNotifications(int group, long mask) {
        if (group < 0 || group >= masks.length) return false;
        masks[group] = mask;
        return true;
    }

    public synchronized boolean clearNotifications(int group, long removeMask) {
        if (group < 0 || group >= masks.length) return false;
        masks[group] &= ~removeMask;
        return true;
    }

    public synchronized int getPseudoMask() {
        return pseudoMask;
    }

    public synchronized void setPseudoMask(int mask) {
        pseudoMask = mask;
    }

    /** One sentence parsed to its object, without dispatch; null for an empty line. */
    public NMEAString createNmeaString(String sentence) {
        if (sentence == null) return null;
        java.util.List<NmeaParser.Emit> emits = singleParser.parse(sentence.trim());
        singleParser.reset();
        return emits.isEmpty() ? null : emits.get(emits.size() - 1).sentence;
    }

    private synchronized boolean wants(int group, long bit) {
        return port != null && (masks[group] & bit) != 0;
    }

    void nmea(long bit, NMEAString s) {
        if (!wants(GROUP_NMEA, bit)) return;
        try {
            if (bit == IpcEnums.SUB_GSV_CYCLE) client.onGSVComplete((GSVString) s);
            else if (s instanceof GGAString) client.onNMEAReceived((GGAString) s);
            else if (s instanceof RMCString) client.onNMEAReceived((RMCString) s);
            else if (s instanceof GSAString) client.onNMEAReceived((GSAString) s);
            else if (s instanceof GSVString) client.onNMEAReceived((GSVString) s);
            else if (s instanceof GSTString) client.onNMEAReceived((GSTString) s);
            else if (s instanceof ZDAString) client.onNMEAReceived((ZDAString) s);
            else if (s instanceof HDTString) client.onNMEAReceived((HDTString) s);
            else client.onNMEAReceived(s);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    void opened(int source) {
        if (wants(GROUP_STATUS, IpcEnums.SUB_STATUS_INPUT_OPENED)) guard(() -> client.onNMEAStatusOpened(source));
    }

    void closed(int source) {
        if (wants(GROUP_STATUS, IpcEnums.SUB_STATUS_INPUT_CLOSED)) guard(() -> client.onNMEAStatusClosed(source));
    }

    void rawDataMissing(int seconds) {
        if (wants(GROUP_STATUS, IpcEnums.SUB_STATUS_DATA_MISSING)) guard(() -> client.onRawDataMissing(seconds));
    }

    void baudrates(int ntripBaudrate, int rawBaudrate) {
        if (wants(GROUP_STATUS, IpcEnums.SUB_STATUS_DEV_BAUDRATES))
            guard(() -> client.onRawDataBaudrates(ntripBaudrate, rawBaudrate));
    }

    void nmeaMissing(int missingMask, int seconds) {
        if (wants(GROUP_STATUS, IpcEnums.SUB_STATUS_NMEA_MISSING))
            guard(() -> client.onNMEAStringsMissing(missingMask, seconds));
    }

    /**
     * The line on bit 7 (the terminal's feed, formatted or raw as jniSetFormatRawData chose; text
     * lines read the same either way) and on the source's own bit.
     */
    void rawLine(int source, long sourceBit, String line, boolean isNmea, boolean formatted) {
        if (wants(GROUP_RAW, IpcEnums.SUB_RAW_FORMATTED) || wants(GROUP_RAW, sourceBit))
            guard(() -> client.onRawLineReceived(source, line, isNmea));
    }

    private static void guard(Runnable r) {
        try {
            r.run();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
