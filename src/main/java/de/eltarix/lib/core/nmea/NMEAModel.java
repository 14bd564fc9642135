package de.eltarix.lib.core.nmea;

import de.eltarix.lib.core.bt.BtBleConnection;
import de.eltarix.lib.core.bt.BtDevConnection;
import de.eltarix.lib.core.enums.DeviceEnums;
import de.eltarix.lib.core.enums.IpcEnums;
import de.eltarix.lib.core.provider.DataProvider;
import de.eltarix.lib.core.trs.RefSystem;
import de.eltarix.lib.tracelog.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Receives NMEA, RTCM, raw-data and device-command events from an IpcNMEAClient on "localhost"
 * and forwards them to the registered listeners.
 */
public class NMEAModel implements IpcNMEAClient.INMEAStatusListener, IpcNMEAClient.INMEADataListener, IpcNMEAClient.IRawDataListener, IpcNMEAClient.IRTCMListener, IpcNMEAClient.IDevCmdListener
{
    /** Union with the current NMEA-data. */
    private final NMEAUnion nmeaData = new NMEAUnion();

    /** The IPC client that delivers the NMEA-, RTCM- and status-events. */
    private IpcNMEAClient m_NmeaClient;
    /** Whether the client has been started. */
    private boolean m_IsInitialized;
    /** The Device that provides the current NMEA-data. */
    private DeviceEnums.Source m_DeviceSource = DeviceEnums.Source.Offline;
    /** The current NMEA-raw-data lines, not yet taken by popRawDataList(). */
    private final List<String> m_RawDataList = new ArrayList<>();

    /** All listeners of the device status. */
    private final ArrayList<WeakReference<INMEAStatus>> m_StatusListeners = new ArrayList<>();
    /** All listeners of NMEA-updates. */
    private final ArrayList<WeakReference<INMEAUpdate>> m_UpdateListeners = new ArrayList<>();
    /** All listeners of the RTCM-Input. */
    private final ArrayList<WeakReference<IRTCMMonitor>> m_RTCMisteners = new ArrayList<>();
    /** All listeners of device-command events. */
    private final ArrayList<WeakReference<IDevCmdStatus>> m_DevCmdListeners = new ArrayList<>();

    /** The last known state of the RTCM-Input. @see NMEAModel.RTCMStatus */
    private RTCMStatus rtcmStatus = RTCMStatus.Offline;
    /** Time since raw data was last received, as reported by onRawDataMissing(); 0 while data arrives. */
    private int m_NoDataSince;

    /** The BleConnection to output the RTCM-input for route to.
     * @see #routeRTCMtoBLE */
    private BtBleConnection m_RouteRTCMtoBLE;
    /** The Bluetooth-Classic -Connection to output the RTCM-input for route to.
     * @see #routeRTCMtoBTC */
    private BtDevConnection m_RouteRTCMtoBTC;

    //////////////////////////////////////////////////////////////////////////////////

    public enum RTCMStatus { Offline, Online, HasRTCM };

    //////////////////////////////////////////////////////////////////////////////////

    public interface IRTCMMonitor
    {
        /** The reference system of the RTCM-input changed. */
        void onRTCMRefSystemChanged(RefSystem refSystem);

        /** The RTCM-input was opened. */
        void onRTCMInputOpened();
        /** The RTCM-input could not be opened. */
        void onRTCMInputFailed(String reason);
        /** The RTCM-input was closed. */
        void onRTCMInputClosed();

        /** Raw data are received. */
        void onRTCMRawDataReceived();
        /** RTCM-messages were parsed from raw-data. */
        void onRTCMDataMsgsParsed(short[] msgIDs, byte corsPort);
    }

    /** A Listeners to get notified e.g. when any NMEA-String was received. */
    public interface INMEAUpdate
    {
        /**
         * Called after the union was updated; nmeaData is the model's own instance, shared by all
         * listeners.
         */
        void onNMEAChanged(NMEAUnion nmeaData, NMEAString.NmeaType nmeaType);
        void onNMEAMissing(Map<NMEAString.NmeaType, Integer> missedNMEA);
    }

    /** A listeners to get notified when the device changed and when data are missing. */
    public interface INMEAStatus
    {
        /**
         * Gets the new source first, then the previous one; when a source closes, newSource is
         * Offline.
         */
        void onNMEADeviceSource(DeviceEnums.Source newSource, DeviceEnums.Source oldSource);

        /** Reports the raw-data rates, or -1, -1 and the time since the last data when no data arrives. */
        void onNMEADeviceData(int baudRate, int command, int noDataSince);
    }

    /** A listeners to get notified about device commands. */
    public interface IDevCmdStatus
    {
        /** An ACK for a command has been received. */
        void onDevCmdReceivedAck(DevCommand responseCmd);

        /** A NAK for a command has been received. */
        void onDevCmdReceivedNak(DevCommand errorCmd);

        /** A device command was sent. */
        void onDevCmdSent(DevCommand command, int cmdCount);

        /** The board of the device was detected. */
        void onDevCmdBoardDetected(DevCommand command);
    }

    ////////////////////////////////////////////////////////////////////////////////////

    /**
     * The board of the device was detected.
     * @param command The received command.
     */
    @Override
    public void onDevCmdBoardDetected(DevCommand command) {
        synchronized (m_DevCmdListeners) {
            for (WeakReference<IDevCmdStatus> item : m_DevCmdListeners) {
                IDevCmdStatus listener = item.get();
                // A listener that has been garbage-collected only leaves a cleared reference,
                // which is skipped here. Listeners are held weakly, so the caller must keep its
                // own strong reference to go on receiving events.
                if (listener == null) continue;
                listener.onDevCmdBoardDetected(command);
            }
        }
    }

    @Override
    public void onDevCmdForwardData(DeviceEnums.Source src, byte[] sendData) {

    }

    /**
     * An ACK for the given command has been received.
     * @param command The received command with ACK.
     */
    @Override
    public void onDevCmdReceivedAck(DevCommand command) {
        synchronized (m_DevCmdListeners) {
            for (WeakReference<IDevCmdStatus> item : m_DevCmdListeners) {
                IDevCmdStatus listener = item.get();
                if (listener == null) continue;
                listener.onDevCmdReceivedAck(command);
            }
        }
    }

    /**
     * An NAK for the given command has been received.
     * @param command The received command with NAK.
     */
    @Override
    public void onDevCmdReceivedNak(DevCommand command) {
        synchronized (m_DevCmdListeners) {
            for (WeakReference<IDevCmdStatus> item : m_DevCmdListeners) {
                IDevCmdStatus listener = item.get();
                if (listener == null) continue;
                listener.onDevCmdReceivedNak(command);
            }
        }
    }

    /** A device command was sent.
     * @param command The command that was sent.
     * @param cmdCount The count reported by the client. */
    @Override
    public void onDevCmdSent(DevCommand command, int cmdCount) {
        synchronized (m_DevCmdListeners) {
            for (WeakReference<IDevCmdStatus> item : m_DevCmdListeners) {
                IDevCmdStatus listener = item.get();
                if (listener == null) continue;
                listener.onDevCmdSent(command, cmdCount);
            }
        }
    }

    /**
     * This is the live union that every incoming sentence updates, not a snapshot.
     */
    public final NMEAUnion getNmeaData() {
        return nmeaData;
    }

    /** @return The reference system of the RTCM-input. */
    public final RefSystem getRtcmRefSystem() {
        // m_NmeaClient stays null until the first startClient(), so this and the other client
        // getters throw NullPointerException before then.
        return m_NmeaClient.getRtcmRefSystem();
    }
    /** @return The last known state of the RTCM-input. */
    public final RTCMStatus getRtcmStatus() {
        return rtcmStatus;
    }

    public final int getSatSystemPseudoMask() {
        // Needs startClient() to have run once, as m_NmeaClient is null before.
        return m_NmeaClient.getSatSystemPseudoMask();
    }

    /** Lets the client ignore the pseudo-satellites of the given satellite-systems.
     * @param pseudoSystems Several satellite-systems with pseudo-satellites */
    public final void ignorePseudoSatSystems(List<? extends NMEAString.SatSystem> pseudoSystems) {
        m_NmeaClient.ignorePseudoSatSystems(pseudoSystems);
    }

    /** Enables or disables the raw-data notifications of the client. */
    public final void notifyOnRawDataChanged(boolean yesNo) {
        if(yesNo) {
            // Enabling uses the same raw-data mask as startClient(); disabling
            // turns off every raw-data notification.
            m_NmeaClient.setNotificiations(IpcEnums.Group.RawData, IpcEnums.SUB_RAW_FORMATTED);
        }
        else {
            m_NmeaClient.setNotificiations(IpcEnums.Group.RawData, 0L);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////

    /** Stops the client and removes all listeners. */
    public final void stopClient() {
        if(!m_IsInitialized)
            return;

        Logger.INSTANCE.d("Stop IPC NMEA-Client");
        m_NmeaClient.stopClient();
        // Listeners must register again after a restart, since stopClient() drops all of them.
        synchronized (m_StatusListeners) { m_StatusListeners.clear(); }
        synchronized (m_UpdateListeners) { m_UpdateListeners.clear(); }
        synchronized (m_RTCMisteners) { m_RTCMisteners.clear(); }
        synchronized (m_DevCmdListeners) { m_DevCmdListeners.clear(); }
        m_IsInitialized = false;
        // The device source, NMEA-data and raw-data lines are left as they are; only the RTCM
        // status is reset.
        rtcmStatus = RTCMStatus.Offline;
    }

    /** Connect to server on localhost at given port.
     * @param port The port of the server. */
    public final void startClient(short port) {
        // A second call while initialized does nothing, even with another port. stopClient() must
        // run first to connect elsewhere.
        if(!m_IsInitialized) {
            Logger.INSTANCE.d("Init IPC NMEA-Client");
            m_IsInitialized = true;

            m_NmeaClient = new IpcNMEAClient();
            m_NmeaClient.startClient("localhost", port);

            // all NMEA-events except bit 4
            m_NmeaClient.setNotificiations(IpcEnums.Group.NMEA, 0xFFFFFFEFL);
            // Each mask is a long literal. Without the L suffix, 0xFFFFFFFF would be the int -1
            // and widen to a long with all 64 bits set, not just the low 32.
            m_NmeaClient.setNotificiations(IpcEnums.Group.Status, 0xFFFFFFFFL);
            m_NmeaClient.setNotificiations(IpcEnums.Group.Command, 0xFFFFFFFFL);
            m_NmeaClient.setNotificiations(IpcEnums.Group.RTCM, 0xFFFFFFFFL);
            m_NmeaClient.setNotificiations(IpcEnums.Group.Command, 0xFFFFFFFFL);
            // Raw-data notifications start enabled; notifyOnRawDataChanged() toggles the same bit
            // later.
            m_NmeaClient.setNotificiations(IpcEnums.Group.RawData, IpcEnums.SUB_RAW_FORMATTED);

            m_NmeaClient.setStatusListener(this);
            m_NmeaClient.setNmeaListener(this);
            m_NmeaClient.setRawDataListener(this);
            m_NmeaClient.setDevCmdListener(this);
            m_NmeaClient.setRtcmListener(this);
        }
    }


    /** Register to be notified when the NMEA-source changes or data are missing.
     * @return If the given monitor could be added. */
    public final boolean registerStatusListener(INMEAStatus monitor) {
        synchronized (m_StatusListeners)
        {
            int count = m_StatusListeners.size();

            // check for already existing one
            for (int i = 0; i < count; ++i) {
                WeakReference<INMEAStatus> item = m_StatusListeners.get(i);
                // References are compared by identity, not equals(). A cleared reference stays in
                // the list until unregister or stopClient(), but it cannot match a live monitor.
                if(item.get() == monitor) {
                    Logger.INSTANCE.e("Listener " + monitor + " already registered");
                    return false;
                }
            }
            m_StatusListeners.add(new WeakReference<>(monitor));
            Logger.INSTANCE.v("ADDNEW Status-Listeners: " + m_StatusListeners.size() + " > " + monitor);
            return true;
        }
    }

    /** Demand to not receive updates any longer.
     * @return If the given monitor could be removed. */
    public final boolean unregisterStatusListener(INMEAStatus monitor) {
        synchronized (m_StatusListeners)
        {
            int count = m_StatusListeners.size();
            for (int i = 0; i < count; ++i) {
                WeakReference<INMEAStatus> item = m_StatusListeners.get(i);
                if(item.get() == monitor) {
                    // remove() returns the dropped reference, which is cleared as well. Returning
                    // right away keeps the index loop valid, because the list has shrunk below
                    // count. Only the first matching entry is removed.
                    m_StatusListeners.remove(i).clear();
                    Logger.INSTANCE.v("REMOVE Status-Listeners: " + m_StatusListeners.size() + " > " + monitor);

                    return true;
                }
            }
            return false;
        }
    }

    /** Register to be notified each time when a new NMEA-String was received.
     * @return If the given monitor could be added. */
    public final boolean registerUpdateListener(INMEAUpdate monitor) {
        synchronized (m_UpdateListeners)
        {
            int count = m_UpdateListeners.size();

            // check for already existing one
            for (int i = 0; i < count; ++i) {
                WeakReference<INMEAUpdate> item = m_UpdateListeners.get(i);
                if(item.get() == monitor) {
                    Logger.INSTANCE.e("Listener " + monitor + " already registered");
                    return false;
                }
            }
            m_UpdateListeners.add(new WeakReference<>(monitor));
            Logger.INSTANCE.v("ADDNEW Update-Listeners: " + m_UpdateListeners.size() + " > " + monitor);
            return true;
        }
    }

    /** Demand to not receive updates any longer.
     * @return If the given monitor could be removed. */
    public final boolean unregisterUpdateListener(INMEAUpdate monitor) {
        synchronized (m_UpdateListeners)
        {
            int count = m_UpdateListeners.size();
            for (int i = 0; i < count; ++i) {
                WeakReference<INMEAUpdate> item = m_UpdateListeners.get(i);
                if(item.get() == monitor) {
                    m_UpdateListeners.remove(i).clear();
                    Logger.INSTANCE.v("REMOVE Update-Listeners: " + m_UpdateListeners.size() + " > " + monitor);

                    return true;
                }
            }
            return false;
        }
    }


    ////////////////////////////////////////////////////////////////////////////////////

    /**
     * A NMEA-Source was opened.
     */
    @Override
    public void onNMEAStatusOpened(DeviceEnums.Source devSource) {
        Logger.INSTANCE.d(devSource + "");

        synchronized (m_StatusListeners)
        {
            for (WeakReference<INMEAStatus> item : m_StatusListeners) {
                INMEAStatus listener = item.get();
                // Listeners are notified before m_DeviceSource is replaced, so they get the
                // previous source as oldSource.
                if (listener != null)
                    listener.onNMEADeviceSource(devSource, m_DeviceSource);
            }
        }
        m_DeviceSource = devSource;
    }

    /**
     * A NMEA-Source was closed.
     */
    @Override
    public void onNMEAStatusClosed(DeviceEnums.Source devSource) {
        Logger.INSTANCE.d(devSource + "");
        resetNMEA();

        // Data are reset and the source set to Offline before notifying, so listeners get
        // (Offline, closed source) and see empty NMEA-data. The old source passed is the argument,
        // not the stored m_DeviceSource.
        m_DeviceSource = DeviceEnums.Source.Offline;
        synchronized (m_StatusListeners) {
            for (WeakReference<INMEAStatus> item : m_StatusListeners) {
                INMEAStatus listener = item.get();
                if (listener != null)
                    listener.onNMEADeviceSource(m_DeviceSource, devSource);
            }
        }
    }

    /**
     * Raw data are missing; the listeners are only notified for a positive duration.
     * @param duration The time since raw data were last received.
     */
    @Override
    public void onRawDataMissing(int duration) {
        // The duration is stored even when it is 0 or negative, which ends the missing state for
        // the next onRawDataBaudrates() call. Only a positive duration notifies the listeners.
        m_NoDataSince = duration;
        if (m_NoDataSince > 0) {
            synchronized (m_StatusListeners)
            {
                for (WeakReference<INMEAStatus> item : m_StatusListeners) {
                    INMEAStatus listener = item.get();
                    if (listener != null)
                        listener.onNMEADeviceData(-1, -1, m_NoDataSince);
                }
            }
        }
    }

    /**
     * The rates of the transferred raw-data were received.<br>
     * While data are missing, the listeners get -1, -1 and the missing time instead. */
    @Override
    public void onRawDataBaudrates(int ntripBaudrate, int baudRate) {
        // Only a positive baud rate ends the missing state. With m_NoDataSince = 5, a call with
        // baudRate 0 still sends (-1, -1, 5), while baudRate 9600 sends (9600, ntripBaudrate, 0).
        if(baudRate > 0) {
            m_NoDataSince = 0;
        }
        synchronized (m_StatusListeners)
        {
            for(var item: m_StatusListeners) {
                // m_NoDataSince is read for each listener, so all listeners get the same branch.
                // While data are missing (above 0), every listener gets -1, -1 and the missing
                // time instead of the reported rates.
                if (m_NoDataSince <= 0) {
                    var listener = item.get();
                    if (listener != null)
                        listener.onNMEADeviceData(baudRate, ntripBaudrate, 0);
                } else {
                    var listener = item.get();
                    if (listener != null)
                        listener.onNMEADeviceData(-1, -1, m_NoDataSince);
                }
            }
        }
    }

    /** Stores a limited list of lines to be taken by popRawDataList() */
    @Override
    public void onRawLineReceived(DeviceEnums.Source devSrc, String rawLine, boolean handle) {
        synchronized (m_RawDataList)
        {
            // keep only the newest 50 lines when the list grows too long
            if(m_RawDataList.size() > 300) {
                // subList() returns a view backed by m_RawDataList, so the tail is copied into a
                // new list before clear(); clearing first would empty the view as well. Trimming
                // starts only at 301 stored lines: it keeps the newest 50, then the new line is
                // appended, leaving 51. The list therefore never holds more than 301 lines.
                var sublist = new ArrayList<>(m_RawDataList.subList(m_RawDataList.size() - 50, m_RawDataList.size()));
                m_RawDataList.clear();
                m_RawDataList.addAll(sublist);
            }
            m_RawDataList.add(rawLine);
        }
    }

    /** Moves all stored raw-data lines into the given collection.
     * @return If any lines were available. */
    public final boolean popRawDataList(Collection<String> takeInto) {
        synchronized (m_RawDataList)
        {
            // takeInto is cleared even when nothing is stored, so after a false return it is
            // empty.
            takeInto.clear();
            if(m_RawDataList.isEmpty())
                return false;

            // The stored lines are handed over in arrival order, and the store is emptied, so each
            // line is taken once.
            takeInto.addAll(m_RawDataList);
            m_RawDataList.clear();
        }
        return true;
    }

    private void resetNMEA() {
        // Called only when the NMEA-source closes; it also ends any missing-data state.
        nmeaData.reset();
        m_NoDataSince = 0;
    }

    @Override
    public void onNMEAReceived(NMEAString nmeaStr) {
    }

    /** A new GGA-String was received. */
    @Override
    public void onNMEAReceived(GGAString gga) {
        // The union and its receive time are updated before notifying, so listeners read the new
        // sentence from nmeaData.
        nmeaData.setGga(gga);
        nmeaData.setGotGGA(System.currentTimeMillis());
        synchronized (m_UpdateListeners)
        {
            for (WeakReference<INMEAUpdate> item : m_UpdateListeners) {
                INMEAUpdate listener = item.get();
                if (listener != null)
                    listener.onNMEAChanged(nmeaData, NMEAString.NmeaType.Gga);
            }
        }
        // Only GGA, RMC, GSA, GST, PTL and PPM are passed to the DataProvider; GSV, ZDA, HDT, RBX
        // and QSZ only reach the listeners. No provider being set is allowed.
        DataProvider dataProvider = DataProvider.Companion.getDataProvider();
        if(dataProvider != null) {
            dataProvider.setNmeaString(gga);
        }
    }

    /** A new RMC-String was received. */
    @Override
    public void onNMEAReceived(RMCString rmc) {
        nmeaData.setRmc(rmc);
        nmeaData.setGotRMC(System.currentTimeMillis());
        synchronized (m_UpdateListeners)
        {
            for (WeakReference<INMEAUpdate> item : m_UpdateListeners) {
                INMEAUpdate listener = item.get();
                if (listener != null)
                    listener.onNMEAChanged(nmeaData, NMEAString.NmeaType.Rmc);
            }
        }
        DataProvider dataProvider = DataProvider.Companion.getDataProvider();
        if(dataProvider != null)
            dataProvider.setNmeaString(rmc);
    }

    /** A new GSA-String was received. */
    @Override
    public void onNMEAReceived(GSAString gsa) {
        nmeaData.setGsa(gsa);
        nmeaData.setGotGSA(System.currentTimeMillis());
        synchronized (m_UpdateListeners)
        {
            for (WeakReference<INMEAUpdate> item : m_UpdateListeners) {
                INMEAUpdate listener = item.get();
                if (listener != null)
                    listener.onNMEAChanged(nmeaData, NMEAString.NmeaType.Gsa);
            }
        }
        DataProvider dataProvider = DataProvider.Companion.getDataProvider();
        if(dataProvider != null)
            dataProvider.setNmeaString(gsa);
    }

    /** A complete GSV-sequence was received. */
    @Override
    public void onGSVComplete(GSVString gsv) {
        nmeaData.setGsv(gsv);
        nmeaData.setGotGSV(System.currentTimeMillis());
        synchronized (m_UpdateListeners)
        {
            for (WeakReference<INMEAUpdate> item : m_UpdateListeners) {
                INMEAUpdate listener = item.get();
                if (listener != null)
                    listener.onNMEAChanged(nmeaData, NMEAString.NmeaType.Gsv);
            }
        }
    }

    /** A new GST-String was received. */
    @Override
    public void onNMEAReceived(GSTString gst) {
        nmeaData.setGst(gst);
        nmeaData.setGotGST(System.currentTimeMillis());
        synchronized (m_UpdateListeners)
        {
            for (WeakReference<INMEAUpdate> item : m_UpdateListeners) {
                INMEAUpdate listener = item.get();
                if (listener != null)
                    listener.onNMEAChanged(nmeaData, NMEAString.NmeaType.Gst);
            }
        }
        DataProvider dataProvider = DataProvider.Companion.getDataProvider();
        if(dataProvider != null)
            dataProvider.setNmeaString(gst);
    }

    /** A new ZDA-String was received. */
    @Override
    public void onNMEAReceived(ZDAString zda) {
        nmeaData.setZda(zda);
        nmeaData.setGotZDA(System.currentTimeMillis());
        synchronized (m_UpdateListeners)
        {
            for (WeakReference<INMEAUpdate> item : m_UpdateListeners) {
                INMEAUpdate listener = item.get();
                if (listener != null)
                    listener.onNMEAChanged(nmeaData, NMEAString.NmeaType.Zda);
            }
        }
    }

    /** A new HDT-String was received. */
    @Override
    public void onNMEAReceived(HDTString hdt) {
        nmeaData.setHdt(hdt);
        nmeaData.setGotHDT(System.currentTimeMillis());
        synchronized (m_UpdateListeners)
        {
            for (WeakReference<INMEAUpdate> item : m_UpdateListeners) {
                INMEAUpdate listener = item.get();
                if (listener != null)
                    listener.onNMEAChanged(nmeaData, NMEAString.NmeaType.Hdt);
            }
        }
    }

    /** A new PTL-String was received. */
    @Override
    public void onNMEAReceived(PTLString ptl) {
        nmeaData.setPtl(ptl);
        nmeaData.setGotPTL(System.currentTimeMillis());
        synchronized (m_UpdateListeners)
        {
            for (WeakReference<INMEAUpdate> item : m_UpdateListeners) {
                INMEAUpdate listener = item.get();
                if (listener != null)
                    listener.onNMEAChanged(nmeaData, NMEAString.NmeaType.Ptl);
            }
        }
        DataProvider dataProvider = DataProvider.Companion.getDataProvider();
        if(dataProvider != null) {
            dataProvider.setNmeaString(ptl);
        }
    }

    /** A new RBX-String was received. */
    @Override
    public void onNMEAReceived(RBXString rbx) {
        nmeaData.setRbx(rbx);
        nmeaData.setGotRBX(System.currentTimeMillis());
        synchronized (m_UpdateListeners)
        {
            for (WeakReference<INMEAUpdate> item : m_UpdateListeners) {
                INMEAUpdate listener = item.get();
                if (listener != null)
                    listener.onNMEAChanged(nmeaData, NMEAString.NmeaType.Rbx);
            }
        }
    }

    /** A new QSZ-String was received. */
    @Override
    public void onNMEAReceived(QSZString qsz) {
        nmeaData.setQsz(qsz);
        nmeaData.setGotQSZ(System.currentTimeMillis());
        synchronized (m_UpdateListeners)
        {
            for (WeakReference<INMEAUpdate> item : m_UpdateListeners) {
                INMEAUpdate listener = item.get();
                if (listener != null)
                    listener.onNMEAChanged(nmeaData, NMEAString.NmeaType.Qsz);
            }
        }
    }

    /** A new PPM-String was received. */
    @Override
    public void onNMEAReceived(PPMString ppm) {
        nmeaData.setPpm(ppm);
        nmeaData.setGotPPM(System.currentTimeMillis());
        synchronized (m_UpdateListeners)
        {
            for (WeakReference<INMEAUpdate> item : m_UpdateListeners) {
                INMEAUpdate listener = item.get();
                // A PPM-String is reported to the listeners with the type PmS4.
                if (listener != null)
                    listener.onNMEAChanged(nmeaData, NMEAString.NmeaType.PmS4);
            }
        }
        DataProvider dataProvider = DataProvider.Companion.getDataProvider();
        if(dataProvider != null)
            dataProvider.setNmeaString(ppm);
    }

    @Override
    public void onNMEAStringsMissing(Map<NMEAString.NmeaType, Integer> missedNMEA) {
        synchronized (m_UpdateListeners) {
            for (var item : m_UpdateListeners) {
                INMEAUpdate listener = item.get();
                if (listener != null)
                    listener.onNMEAMissing(missedNMEA);
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////
    // RTCM

    /** Register to be notified about the RTCM-input.
     * @return If the given monitor could be added. */
    public final boolean registerRTCMMonitor(IRTCMMonitor monitor) {
        synchronized (m_RTCMisteners)
        {
            int count = m_RTCMisteners.size();

            // check for already existing one
            for (int i = 0; i < count; ++i) {
                WeakReference<IRTCMMonitor> item = m_RTCMisteners.get(i);
                if(item.get() == monitor) {
                    Logger.INSTANCE.e("Listener " + monitor + " already registered");
                    return false;
                }
            }
            m_RTCMisteners.add(new WeakReference<>(monitor));
            Logger.INSTANCE.v("RTCM-Listeners: " + m_RTCMisteners.size());
            return true;
        }
    }

    /** Demand to not receive updates any longer.
     * @return If the given monitor could be removed. */
    public final boolean unregisterRTCMMonitor(IRTCMMonitor monitor) {
        synchronized (m_RTCMisteners)
        {
            int count = m_RTCMisteners.size();
            for (int i = 0; i < count; ++i) {
                WeakReference<IRTCMMonitor> item = m_RTCMisteners.get(i);
                if(item.get() == monitor) {
                    m_RTCMisteners.remove(i).clear();
                    Logger.INSTANCE.v("RTCM-Listeners: " + m_RTCMisteners.size());

                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Forwards the received RTCM raw data to the routed Bluetooth connection, if any,
     * and notifies the monitors.
     */
    @Override
    public void onRTCMRawDataReceived(byte[] rtcmData) {
        // BLE takes precedence over Bluetooth Classic. The route methods clear both fields, so at
        // most one of them is set.
        if(m_RouteRTCMtoBLE != null) {
            if(m_RouteRTCMtoBLE != null)
                m_RouteRTCMtoBLE.writeRawData(rtcmData);
        }
        else if(m_RouteRTCMtoBTC != null) {
            if(m_RouteRTCMtoBTC != null)
                m_RouteRTCMtoBTC.writeRawData(rtcmData);
        }
        // Any raw data sets HasRTCM, even before a block has been parsed.
        rtcmStatus = RTCMStatus.HasRTCM;
        synchronized (m_RTCMisteners)
        {
            for (WeakReference<IRTCMMonitor> item : m_RTCMisteners) {
                IRTCMMonitor listener = item.get();
                if (listener != null)
                    listener.onRTCMRawDataReceived();
            }
        }
    }

    /** The RTCM-input was opened. */
    @Override
    public void onRTCMInputOpened() {
        rtcmStatus = RTCMStatus.Online;
        synchronized (m_RTCMisteners)
        {
            for (WeakReference<IRTCMMonitor> item : m_RTCMisteners) {
                IRTCMMonitor listener = item.get();
                if (listener != null)
                    listener.onRTCMInputOpened();
            }
        }
    }

    /** The RTCM-input could not be opened. */
    @Override
    public void onRTCMInputFailed(String errMsg) {
        rtcmStatus = RTCMStatus.Offline;
        synchronized (m_RTCMisteners)
        {
            for (WeakReference<IRTCMMonitor> item : m_RTCMisteners) {
                IRTCMMonitor listener = item.get();
                if (listener != null)
                    listener.onRTCMInputFailed(errMsg);
            }
        }
    }

    /** The RTCM-input was closed. */
    @Override
    public void onRTCMInputClosed() {
        // Closing and failing both return the status to Offline; only opening sets Online.
        rtcmStatus = RTCMStatus.Offline;
        synchronized (m_RTCMisteners)
        {
            for (WeakReference<IRTCMMonitor> item : m_RTCMisteners) {
                IRTCMMonitor listener = item.get();
                if (listener != null)
                    listener.onRTCMInputClosed();
            }
        }
    }

    /** The reference system of the RTCM-input changed; the monitors get the new one. */
    @Override
    public void onRTCMRefSystemChanged() {
        synchronized (m_RTCMisteners)
        {
            for (WeakReference<IRTCMMonitor> item : m_RTCMisteners) {
                IRTCMMonitor listener = item.get();
                if (listener != null)
                    listener.onRTCMRefSystemChanged(getRtcmRefSystem());
            }
        }
    }

    /** When a block of RTCM-raw-data was parsed successfully. */
    @Override
    public void onRTCMDataMsgsParsed(short[] msgIDs, byte timeSTag) {
        rtcmStatus = RTCMStatus.HasRTCM;
        synchronized (m_RTCMisteners) {
            for (WeakReference<IRTCMMonitor> item : m_RTCMisteners) {
                var listener = item.get();
                if (listener != null)
                    listener.onRTCMDataMsgsParsed(msgIDs, timeSTag);
            }
        }
    }

    /** Routes the RTCM-input to the given BLE connection. */
    public final void routeRTCMtoBLE(BtBleConnection bleConn) {
        // Both routes are cleared first, so the RTCM-input goes to one connection at most.
        m_RouteRTCMtoBLE = null;
        m_RouteRTCMtoBTC = null;
        m_RouteRTCMtoBLE = bleConn;
    }

    /** Routes the RTCM-input to the given Bluetooth-Classic connection. */
    public final void routeRTCMtoBTC(BtDevConnection btcConn) {
        m_RouteRTCMtoBLE = null;
        m_RouteRTCMtoBTC = null;
        m_RouteRTCMtoBTC = btcConn;
    }

    /**
     * Raw RTCM data is no longer written to any connection; status and monitor events continue.
     */
    public final void stopRTCMRouting() {
        m_RouteRTCMtoBLE = null;
        m_RouteRTCMtoBTC = null;
    }

    ////////////////////////////////////////////////////////////////////////////////////
    // Module / Device commands

    /** Register to be notified about device commands.
     * @return If the given listener could be added. */
    public final boolean registerCommandListener(IDevCmdStatus listener) {
        synchronized (m_DevCmdListeners)
        {
            int count = m_DevCmdListeners.size();

            // check for already existing one
            for (int i = 0; i < count; ++i) {
                WeakReference<IDevCmdStatus> item = m_DevCmdListeners.get(i);
                if(item.get() == listener) {
                    Logger.INSTANCE.e("Listener " + listener + " already registered");
                    return false;
                }
            }
            m_DevCmdListeners.add(new WeakReference<>(listener));
            Logger.INSTANCE.v("ADDNEW DevCommand-Listeners: " + m_DevCmdListeners.size() + " > " + listener);
            return true;
        }
    }

    /** Demand to not receive command updates any longer.
     * @return If the given monitor could be removed. */
    public final boolean unregisterCommandListener(IDevCmdStatus monitor) {
        synchronized (m_DevCmdListeners)
        {
            int count = m_DevCmdListeners.size();
            for (int i = 0; i < count; ++i) {
                WeakReference<IDevCmdStatus> item = m_DevCmdListeners.get(i);
                if(item.get() == monitor) {
                    m_DevCmdListeners.remove(i).clear();
                    Logger.INSTANCE.v("REMOVE DevCommand-Listeners: " + m_DevCmdListeners.size() + " > " + monitor);

                    return true;
                }
            }
            return false;
        }
    }

}
