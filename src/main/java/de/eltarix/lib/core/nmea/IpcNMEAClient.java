/*
 * Bridges a native IPC client for GNSS data to Java listeners. The constructor creates and
 * attaches a native object; startClient connects it, setNotificiations and clearNotificiations
 * choose which native publisher groups and mask bits are delivered, and stopClient drops all
 * listeners and destroys the native object, which startClient creates again when needed. The on*
 * methods hand incoming events to five optional listener slots, converting native source ids to
 * DeviceEnums.Source, and the status and RTCM ones also update the shared DataProvider. Query and
 * control methods return false, null or 0, or do nothing, when the object is not attached.
 */
package de.eltarix.lib.core.nmea;

import de.eltarix.lib.core.enums.DeviceEnums;
import de.eltarix.lib.core.enums.IpcEnums;
import de.eltarix.lib.core.provider.DataProvider;
import de.eltarix.lib.core.trs.RefSystem;
import de.eltarix.lib.shared.jni.JniBase;
import de.eltarix.lib.tracelog.Logger;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class IpcNMEAClient extends JniBase {
    @Override
    public void implDestroyJNI(long nativeAdress) {
        // Frees the native client at the given address through jniDestroy.
        jniDestroy(nativeAdress);
    }

    private native void jniDestroy(long nativeAddress);

    private native long jniCreate();

    private native boolean jniStartClient(long nativeAddress, String hostname, short robotID);

    private native void jniStopClient(long nativeAddress);

    private native boolean jniSetNotifications(long nativeAddress, int nativePublisher, long listenerMask);

    private native boolean jniClearNotifications(long nativeAddress, int nativePublisher, long removeMask);

    private native NMEAString jniCreateNMEAString(long nativeAddress, String jNmeaString);

    private native long jniGetRTCMRefSystemAddr(long nativeAddress);

    private native int jniGetSatSystemPseudoMask(long nativeAddress);

    private native void jniSetSatSystemPseudoMask(long nativeAddress, int pseudoMask);


    public IpcNMEAClient() {
        // The native client is created at construction; startClient creates it again only if it
        // has since been detached.
        long nativeAdress = jniCreate();
        attachJNI(nativeAdress);
    }

    public final boolean clearNotificiations(IpcEnums.Group group, long listenerMask) {
        Logger.INSTANCE.d("clear: " + group + " sub=0x%X", listenerMask);
        int nativePublisher = IpcEnums.INSTANCE.toNativeEnum(group);
        // The && short-circuits: when detached, false is returned and jniClearNotifications is
        // never called, although the request was already logged.
        boolean ok = isAttached() && jniClearNotifications(getNativeAddress(), nativePublisher, listenerMask);
        return ok;
    }

    public final NMEAString createNMEA(String nmea) {
        // The NMEAString is built by native code from the given text; null when detached.
        return isAttached() ? jniCreateNMEAString(getNativeAddress(), nmea) : null;
    }

    public final IDevCmdListener getDevCmdListener() {
        return this.devCmdListener;
    }

    public final INMEADataListener getNmeaListener() {
        return this.nmeaListener;
    }

    public final IRawDataListener getRawDataListener() {
        return this.rawDataListener;
    }

    public final IRTCMListener getRtcmListener() {
        return this.rtcmListener;
    }

    public final RefSystem getRtcmRefSystem() {
        if (isAttached()) {
            long nativeAddress = jniGetRTCMRefSystemAddr(getNativeAddress());
            // A native address of 0 means there is no reference system and gives null; otherwise
            // each call wraps the address in a new RefSystem object.
            if (nativeAddress != 0) {
                return new RefSystem(nativeAddress);
            }
        }
        return null;
    }

    public final int getSatSystemPseudoMask() {
        // Returns 0 when detached instead of querying native code.
        return isAttached() ? jniGetSatSystemPseudoMask(getNativeAddress()) : 0;
    }

    public final INMEAStatusListener getStatusListener() {
        return this.statusListener;
    }

    public final void ignorePseudoSatSystems(List<? extends NMEAString.SatSystem> pseudoSystems) {
        if (isAttached()) {
            // The mask starts at ALL_SATSYSTEM_MASK and each listed system is cleared with
            // unmaskSatSystem, so a null or empty list sends the full mask; nothing is sent when
            // detached.
            int pseudoMask = NMEAString.ALL_SATSYSTEM_MASK;
            if (pseudoSystems != null) {
                for (NMEAString.SatSystem satSystem : pseudoSystems) {
                    pseudoMask = NMEAString.Native.unmaskSatSystem(pseudoMask, satSystem);
                }
            }
            jniSetSatSystemPseudoMask(getNativeAddress(), pseudoMask);
        }
    }

    public final void onDevCmdForwardData(int sourceNativeID, byte[] sendData) {
        // Each forwarder reads its listener field once into a local, so a field set to null by
        // stopClient between the check and the call cannot cause a NullPointerException; with no
        // listener the event is dropped.
        IDevCmdListener iDevCmdListener = this.devCmdListener;
        if (iDevCmdListener != null) {
            // The native source id is converted to DeviceEnums.Source before the listener sees it.
            iDevCmdListener.onDevCmdForwardData(DeviceEnums.INSTANCE.fromNativeEnum(sourceNativeID), sendData);
        }
    }

    public final void onDevCmdReceivedAck(DevCommand cmd) {
        IDevCmdListener iDevCmdListener = this.devCmdListener;
        if (iDevCmdListener != null) {
            iDevCmdListener.onDevCmdReceivedAck(cmd);
        }
    }

    public final void onDevCmdReceivedNak(DevCommand cmd) {
        IDevCmdListener iDevCmdListener = this.devCmdListener;
        if (iDevCmdListener != null) {
            iDevCmdListener.onDevCmdReceivedNak(cmd);
        }
    }

    public final void onDevCmdBoardDetected(DevCommand cmd) {
        IDevCmdListener iDevCmdListener = this.devCmdListener;
        if (iDevCmdListener != null) {
            iDevCmdListener.onDevCmdBoardDetected(cmd);
        }
    }

    public final void onDevCmdSent(DevCommand cmd, int port) {
        IDevCmdListener iDevCmdListener = this.devCmdListener;
        if (iDevCmdListener != null) {
            iDevCmdListener.onDevCmdSent(cmd, port);
        }
    }

    public final void onGSVComplete(GSVString gsv) {
        // The data listener receives GSV data only through this method, because
        // onNMEAReceived(GSVString) does not forward.
        INMEADataListener iNMEADataListener = this.nmeaListener;
        if (iNMEADataListener != null) {
            iNMEADataListener.onGSVComplete(gsv);
        }
    }

    public final void onNMEAReceived(GGAString gga) {
        INMEADataListener iNMEADataListener = this.nmeaListener;
        if (iNMEADataListener != null) {
            iNMEADataListener.onNMEAReceived(gga);
        }
    }

    public final void onNMEAReceived(GSAString gsa) {
        INMEADataListener iNMEADataListener = this.nmeaListener;
        if (iNMEADataListener != null) {
            iNMEADataListener.onNMEAReceived(gsa);
        }
    }

    public final void onNMEAReceived(GSTString gst) {
        INMEADataListener iNMEADataListener = this.nmeaListener;
        if (iNMEADataListener != null) {
            iNMEADataListener.onNMEAReceived(gst);
        }
    }

    public final void onNMEAReceived(GSVString gsv) {
        // Unlike the other overloads, this one is not forwarded: it only logs the message number
        // and count at verbose level.
        Logger logger = Logger.INSTANCE;
        logger.v("GSV: " + gsv.getMsgNr() + "/" + gsv.getMsgCount());
    }

    public final void onNMEAReceived(HDTString hdt) {
        INMEADataListener iNMEADataListener = this.nmeaListener;
        if (iNMEADataListener != null) {
            iNMEADataListener.onNMEAReceived(hdt);
        }
    }

    public final void onNMEAReceived(NMEAString nmea) {
        INMEADataListener iNMEADataListener = this.nmeaListener;
        if (iNMEADataListener != null) {
            iNMEADataListener.onNMEAReceived(nmea);
        }
    }

    public final void onNMEAReceived(PPMString ppm) {
        INMEADataListener iNMEADataListener = this.nmeaListener;
        if (iNMEADataListener != null) {
            iNMEADataListener.onNMEAReceived(ppm);
        }
    }

    public final void onNMEAReceived(PTLString ptl) {
        INMEADataListener iNMEADataListener = this.nmeaListener;
        if (iNMEADataListener != null) {
            iNMEADataListener.onNMEAReceived(ptl);
        }
    }

    public final void onNMEAReceived(QSZString qsz) {
        INMEADataListener iNMEADataListener = this.nmeaListener;
        if (iNMEADataListener != null) {
            iNMEADataListener.onNMEAReceived(qsz);
        }
    }

    public final void onNMEAReceived(RBXString rbx) {
        INMEADataListener iNMEADataListener = this.nmeaListener;
        if (iNMEADataListener != null) {
            iNMEADataListener.onNMEAReceived(rbx);
        }
    }

    public final void onNMEAReceived(RMCString rmc) {
        INMEADataListener iNMEADataListener = this.nmeaListener;
        if (iNMEADataListener != null) {
            iNMEADataListener.onNMEAReceived(rmc);
        }
    }

    public final void onNMEAReceived(ZDAString zda) {
        INMEADataListener iNMEADataListener = this.nmeaListener;
        if (iNMEADataListener != null) {
            iNMEADataListener.onNMEAReceived(zda);
        }
    }

    /* a closed source switches the active source to Offline */
    public final void onNMEAStatusClosed(int nativeSource) {
        // The listener is told before the DataProvider changes; when no provider exists the switch
        // to Offline is skipped.
        INMEAStatusListener iNMEAStatusListener = this.statusListener;
        if (iNMEAStatusListener != null) {
            iNMEAStatusListener.onNMEAStatusClosed(DeviceEnums.INSTANCE.fromNativeEnum(nativeSource));
        }
        DataProvider dp = DataProvider.Companion.getDataProvider();
        if (dp != null) {
            dp.setActiveSource(DeviceEnums.Source.Offline);
        }
    }

    public final void onNMEAStatusOpened(int nativeSource) {
        INMEAStatusListener iNMEAStatusListener = this.statusListener;
        if (iNMEAStatusListener != null) {
            iNMEAStatusListener.onNMEAStatusOpened(DeviceEnums.INSTANCE.fromNativeEnum(nativeSource));
        }
    }

    public final void onNMEAStringsMissing(int missingNmeaStrings, int ggaDropCounter) {
        // Builds an ordered map of missing sentence types: each of the six types in the array
        // below whose bit is set in missingNmeaStrings maps to the same ggaDropCounter value. For
        // example, a mask containing Gga and Hdt with counter 3 gives {Gga=3, Hdt=3}, in array
        // order because LinkedHashMap keeps insertion order.
        Map<NMEAString.NmeaType, Integer> missingMap = new LinkedHashMap<>();
        NMEAString.NmeaType[] types = {NMEAString.NmeaType.Gga, NMEAString.NmeaType.Rmc, NMEAString.NmeaType.Gsa, NMEAString.NmeaType.Gst, NMEAString.NmeaType.Gsv, NMEAString.NmeaType.Hdt};
        for (NMEAString.NmeaType nType : types) {
            if (NMEAString.Native.maskContainsType(missingNmeaStrings, nType)) {
                missingMap.put(nType, Integer.valueOf(ggaDropCounter));
            }
        }
        // The listener is called even when no type matched, receiving an empty map.
        INMEADataListener iNMEADataListener = this.nmeaListener;
        if (iNMEADataListener != null) {
            iNMEADataListener.onNMEAStringsMissing(missingMap);
        }
    }

    public final void onRTCMDataMsgsParsed(short[] msgIDs, byte rawDataCounter) {
        IRTCMListener iRTCMListener = this.rtcmListener;
        if (iRTCMListener != null) {
            iRTCMListener.onRTCMDataMsgsParsed(msgIDs, rawDataCounter);
        }
    }

    public final void onRTCMInputClosed() {
        IRTCMListener iRTCMListener = this.rtcmListener;
        if (iRTCMListener != null) {
            iRTCMListener.onRTCMInputClosed();
        }
        // Closing the RTCM input clears both NTRIP flags on the provider, the same as a failed
        // input below.
        DataProvider dp = DataProvider.Companion.getDataProvider();
        if (dp != null) {
            dp.setNtripStatus(false, false);
        }
    }

    public final void onRTCMInputFailed(String configUuid) {
        IRTCMListener iRTCMListener = this.rtcmListener;
        if (iRTCMListener != null) {
            iRTCMListener.onRTCMInputFailed(configUuid);
        }
        DataProvider dp = DataProvider.Companion.getDataProvider();
        if (dp != null) {
            dp.setNtripStatus(false, false);
        }
    }

    public final void onRTCMInputOpened() {
        IRTCMListener iRTCMListener = this.rtcmListener;
        if (iRTCMListener != null) {
            iRTCMListener.onRTCMInputOpened();
        }
        DataProvider dp = DataProvider.Companion.getDataProvider();
        // Opening sets only the first flag; the second is set once raw data arrives in
        // onRTCMRawDataReceived, and closed or failed input clears both.
        if (dp != null) {
            dp.setNtripStatus(true, false);
        }
    }

    public final void onRTCMRawDataReceived(byte[] dataBlock) {
        IRTCMListener iRTCMListener = this.rtcmListener;
        if (iRTCMListener != null) {
            iRTCMListener.onRTCMRawDataReceived(dataBlock);
        }
        DataProvider dp = DataProvider.Companion.getDataProvider();
        // Every received block sets both flags, so the provider sees (true, true) from the first
        // block until the input closes or fails.
        if (dp != null) {
            dp.setNtripStatus(true, true);
        }
    }

    public final void onRTCMRefSystemChanged() {
        IRTCMListener iRTCMListener = this.rtcmListener;
        if (iRTCMListener != null) {
            iRTCMListener.onRTCMRefSystemChanged();
        }
    }

    public final void onRawDataBaudrates(int ntripBaudrate, int rawBaudrate) {
        INMEAStatusListener iNMEAStatusListener = this.statusListener;
        if (iNMEAStatusListener != null) {
            iNMEAStatusListener.onRawDataBaudrates(ntripBaudrate, rawBaudrate);
        }
    }

    public final void onRawDataMissing(int rawTime) {
        INMEAStatusListener iNMEAStatusListener = this.statusListener;
        if (iNMEAStatusListener != null) {
            iNMEAStatusListener.onRawDataMissing(rawTime);
        }
    }

    public final void onRawLineReceived(int nativeSource, String rawLine, boolean isNMEA) {
        IRawDataListener iRawDataListener = this.rawDataListener;
        if (iRawDataListener != null) {
            // Only the source id is converted; rawLine and isNMEA are passed through unchanged.
            iRawDataListener.onRawLineReceived(DeviceEnums.INSTANCE.fromNativeEnum(nativeSource), rawLine, isNMEA);
        }
    }

    public final void setDevCmdListener(IDevCmdListener iDevCmdListener) {
        // Each setter replaces the previous listener, and null stops delivery for that group of
        // events; stopClient nulls all five, so they must be set again after a restart.
        this.devCmdListener = iDevCmdListener;
    }

    public final void setNmeaListener(INMEADataListener iNMEADataListener) {
        this.nmeaListener = iNMEADataListener;
    }

    public final boolean setNotificiations(IpcEnums.Group group, long listenerMask) {
        Logger.INSTANCE.d("listen: " + group + " sub=0x%X", listenerMask);
        int nativePublisher = IpcEnums.INSTANCE.toNativeEnum(group);
        // Mirrors clearNotificiations: the group goes through toNativeEnum, and when detached the
        // result is false without a native call.
        boolean ok = isAttached() && jniSetNotifications(getNativeAddress(), nativePublisher, listenerMask);
        return ok;
    }

    public final void setRawDataListener(IRawDataListener iRawDataListener) {
        this.rawDataListener = iRawDataListener;
    }

    public final void setRtcmListener(IRTCMListener iRTCMListener) {
        this.rtcmListener = iRTCMListener;
    }

    public final void setStatusListener(INMEAStatusListener iNMEAStatusListener) {
        this.statusListener = iNMEAStatusListener;
    }

    public final boolean startClient(String hostName, short rPort) {
        Logger.INSTANCE.d(hostName + " :: " + ((int) rPort));
        //Check if 'Jni' is still ok
        if (!isAttached()) {
            long nativeAdress = jniCreate();
            attachJNI(nativeAdress);
        }
        // rPort is passed as the native robotID argument; the result is false when attaching did
        // not succeed or the native start fails.
        return isAttached() ? jniStartClient(getNativeAddress(), hostName, rPort) : false;
    }

    public final void stopClient() {
        Logger logger = Logger.INSTANCE;
        logger.fe();
        // Listeners are cleared before the native stop, so events raised while stopping are
        // dropped by the forwarders; the native client is then stopped and destroyed, and a later
        // startClient creates a fresh one.
        this.nmeaListener = null;
        this.rtcmListener = null;
        this.statusListener = null;
        this.rawDataListener = null;
        this.devCmdListener = null;
        if (isAttached()) {
            jniStopClient(getNativeAddress());
            destroyJNI();
        }
    }

    /**
     * Listener slots, each optional; null means the matching events are dropped.
     */
    private INMEADataListener nmeaListener;
    private INMEAStatusListener statusListener;
    private IRawDataListener rawDataListener;
    private IRTCMListener rtcmListener;
    private IDevCmdListener devCmdListener;

    /**
     * Callbacks for device command events, each reached through the forwarder of the same name in
     * this class.
     */
    public interface IDevCmdListener {
        void onDevCmdBoardDetected(DevCommand cmd);

        void onDevCmdForwardData(DeviceEnums.Source source, byte[] sendData);

        void onDevCmdReceivedAck(DevCommand cmd);

        void onDevCmdReceivedNak(DevCommand cmd);

        void onDevCmdSent(DevCommand cmd, int port);
    }

    /**
     * This class calls every method here except onNMEAReceived(GSVString); GSV data arrives
     * through onGSVComplete instead.
     */
    public interface INMEADataListener {
        void onGSVComplete(GSVString gsv);

        void onNMEAReceived(GGAString gga);

        void onNMEAReceived(GSAString gsa);

        void onNMEAReceived(GSTString gst);

        void onNMEAReceived(HDTString hdt);

        void onNMEAReceived(NMEAString nmea);

        void onNMEAReceived(PPMString ppm);

        void onNMEAReceived(PTLString ptl);

        void onNMEAReceived(QSZString qsz);

        void onNMEAReceived(RBXString rbx);

        void onNMEAReceived(RMCString rmc);

        void onNMEAReceived(ZDAString zda);

        void onNMEAStringsMissing(Map<NMEAString.NmeaType, Integer> missingMap);
    }

    /**
     * onNMEAStatusClosed is followed by the DataProvider switching to Offline, so a listener here
     * sees the close before that switch.
     */
    public interface INMEAStatusListener {
        void onNMEAStatusClosed(DeviceEnums.Source source);

        void onNMEAStatusOpened(DeviceEnums.Source source);

        void onRawDataBaudrates(int ntripBaudrate, int rawBaudrate);

        void onRawDataMissing(int rawTime);
    }

    /**
     * Callbacks for RTCM input; the open, close, fail and raw-data ones are each followed by an
     * NTRIP status update on the DataProvider.
     */
    public interface IRTCMListener {
        void onRTCMDataMsgsParsed(short[] msgIDs, byte rawDataCounter);

        void onRTCMInputClosed();

        void onRTCMInputFailed(String configUuid);

        void onRTCMInputOpened();

        void onRTCMRawDataReceived(byte[] dataBlock);

        void onRTCMRefSystemChanged();
    }

    public interface IRawDataListener {
        void onRawLineReceived(DeviceEnums.Source source, String rawLine, boolean isNMEA);
    }
}
