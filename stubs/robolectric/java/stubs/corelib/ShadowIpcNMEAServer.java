// Stand-in for the maker's native core library (CoreLib-6.3.1): IpcNMEAServer's natives.
package stubs.corelib;

import de.eltarix.lib.core.coord.Point3D;
import de.eltarix.lib.core.errors.ErrorInfo;
import de.eltarix.lib.core.nmea.DevCommand;
import de.eltarix.lib.core.nmea.IpcNMEAServer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import stubs.corelib.nmea.ClientCore;
import stubs.corelib.nmea.ServerCore;

/**
 * The server side (ServerCore): readers, parser, NMEA data log and settings. Receiver commands,
 * NTRIP, RTCM routing, reference systems and the navigation log are not served; their natives
 * give the plain answers below or the instrumentation defaults.
 */
@Implements(value = IpcNMEAServer.class, isInAndroidSdk = false)
public class ShadowIpcNMEAServer {
    private Point3D localOffset = new Point3D();
    private double antennaHeight;

    /** No reader, server or client outlives a test. */
    @Resetter
    public static void reset() {
        ClientCore.resetAll();
        ServerCore.resetAll();
    }

    private static ServerCore core(long nativeAddress) {
        return ServerCore.of(nativeAddress);
    }

    @Implementation
    protected long jniCreate() {
        return ServerCore.create();
    }

    @Implementation
    protected void jniDestroy(long nativeAddress) {
        ServerCore.destroy(nativeAddress);
    }

    @Implementation
    protected boolean jniStartServer(long nativeAddress, short ipPort) {
        ServerCore s = core(nativeAddress);
        return s != null && s.startServer(ipPort);
    }

    @Implementation
    protected void jniStopServer(long nativeAddress) {
        ServerCore s = core(nativeAddress);
        if (s != null) s.stopServer();
    }

    @Implementation
    protected boolean jniStartFileReader(long nativeAddress, String filePath, boolean looped, int eventCycleTime) {
        ServerCore s = core(nativeAddress);
        return s != null && s.startFileReader(filePath, looped, eventCycleTime);
    }

    /**
     * Opens the USB source and reports its state. The reader gets only the device's file descriptor, which
     * Robolectric's connection does not carry data through, so no bytes arrive here.
     */
    @Implementation
    protected boolean jniStartUsbReader(long nativeAddress, int vendorId, int usbHandle, int baudRate,
                                        int eventCycleTime) {
        ServerCore s = core(nativeAddress);
        return s != null && s.startFedSource(ServerCore.SRC_USB);
    }

    @Implementation
    protected boolean jniStartTcpIpReader(long nativeAddress, String hostName, String ipAddress, short portNr,
                                          int connectTimeout, boolean localPort) {
        ServerCore s = core(nativeAddress);
        return s != null && s.startTcpIpReader(hostName, ipAddress, portNr, connectTimeout);
    }

    @Implementation
    protected boolean jniStartBtClassicReader(long nativeAddress) {
        ServerCore s = core(nativeAddress);
        return s != null && s.startFedSource(ServerCore.SRC_BT_CLASSIC);
    }

    @Implementation
    protected boolean jniStartBtLowEnergyReader(long nativeAddress, String deviceName) {
        ServerCore s = core(nativeAddress);
        return s != null && s.startBtLowEnergyReader(deviceName);
    }

    @Implementation
    protected boolean jniStartOnBoardGpsReader(long nativeAddress) {
        ServerCore s = core(nativeAddress);
        return s != null && s.startFedSource(ServerCore.SRC_ONBOARD);
    }

    @Implementation
    protected void jniStopReader(long nativeAddress) {
        ServerCore s = core(nativeAddress);
        if (s != null) s.stopReader();
    }

    @Implementation
    protected int jniGetInputSource(long nativeAddress) {
        ServerCore s = core(nativeAddress);
        return s != null ? s.getInputSource() : 0;
    }

    @Implementation
    protected boolean jniFeedExternalRawBytes(long nativeAddress, byte[] rawBytes, int dataLen) {
        ServerCore s = core(nativeAddress);
        return s != null && s.feedRawBytes(rawBytes, dataLen);
    }

    @Implementation
    protected boolean jniFeedExternalNmeaData(long nativeAddress, String nmeaMsgs) {
        ServerCore s = core(nativeAddress);
        return s != null && s.feedNmeaData(nmeaMsgs);
    }

    @Implementation
    protected void jniSetFormatRawData(long nativeAddress, boolean format) {
        ServerCore s = core(nativeAddress);
        if (s != null) s.setFormatRawData(format);
    }

    @Implementation
    protected boolean jniStartNmeaDataLog(long nativeAddress, String filePath, boolean enable) {
        ServerCore s = core(nativeAddress);
        return s != null && s.startDataLog(filePath, enable);
    }

    @Implementation
    protected String jniStopNmeaDataLog(long nativeAddress) {
        ServerCore s = core(nativeAddress);
        return s != null ? s.stopDataLog() : "";
    }

    @Implementation
    protected boolean jniIsNmeaDataLogOn(long nativeAddress) {
        ServerCore s = core(nativeAddress);
        return s != null && s.isDataLogOn();
    }

    @Implementation
    protected void jniSetParseBinary(long nativeAddress, String mode, boolean enable) {
        ServerCore s = core(nativeAddress);
        if (s != null) s.setParseBinary(mode, enable);
    }

    @Implementation
    protected String jniGetParseBinary(long nativeAddress) {
        ServerCore s = core(nativeAddress);
        return s != null ? s.getParseBinary() : "Off";
    }

    @Implementation
    protected boolean jniGetParseAscii(long nativeAddress) {
        return true;
    }

    @Implementation
    protected void jniSetEstimateAccuracy(long nativeAddress, boolean estimateAccuracy) {
        ServerCore s = core(nativeAddress);
        if (s != null) s.setEstimateAccuracy(estimateAccuracy);
    }

    @Implementation
    protected boolean jniGetEstimateAccuracy(long nativeAddress) {
        ServerCore s = core(nativeAddress);
        return s != null && s.getEstimateAccuracy();
    }

    /** No board is detected. */
    @Implementation
    protected DevCommand jniGetDetectedBoard(long nativeAddress) {
        return new DevCommand();
    }

    @Implementation
    protected boolean jniIsNtripClosed(long nativeAddress) {
        return true;
    }

    @Implementation
    protected String jniGetNtripConnectData(long nativeAddress) {
        return "";
    }

    /** No geoid file can be loaded. */
    @Implementation
    protected int jniSetGeoidHeightsFile(long nativeAddress, String filePath) {
        return filePath == null ? ErrorInfo.EC_Ok : ErrorInfo.EC_FileNotFound;
    }

    @Implementation
    protected Point3D jniGetLocalOffset(long nativeAddress) {
        return localOffset;
    }

    @Implementation
    protected void jniSetLocalOffset(long nativeAddress, Point3D offset) {
        localOffset = offset != null ? offset : new Point3D();
    }

    @Implementation
    protected double jniGetAntennaHeight(long nativeAddress) {
        return antennaHeight;
    }

    @Implementation
    protected void jniSetAntennaHeight(long nativeAddress, double heightMtrs) {
        antennaHeight = heightMtrs;
    }
}
