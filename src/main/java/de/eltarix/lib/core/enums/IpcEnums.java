package de.eltarix.lib.core.enums;

import kotlin.enums.EnumEntriesKt;

import androidx.annotation.NonNull;

import kotlin.enums.EnumEntries;

/** Enums and constants to be used for inter-process-communication (Ipc), shared with native code.
 */
public final class IpcEnums {


    //**************** Public declarations / inner classes  ****************

    // ---- IPC message group enum ----------------------------

    public final static long SUB_GRP_NONE = 0;

    /** Generic NMEA message. */
    public final static long SUB_NMEA_NMEA   = 1<<0;

    /** NMEA GGA (Global Positioning System Fix Data). */
    public final static long SUB_NMEA_GGA = 1<<1;

    /** Message contains recent NMEA GLL message (Geographic position, latitude and longitude.). */
    public final static long SUB_NMEA_GLL_DEPRECATED = 1<<2;

    /** NMEA GSA message. */
    public final static long SUB_NMEA_GSA = 1<<3;

    /** NMEA GSV message (satellites in view). */
    public final static long SUB_NMEA_GSV = 1<<4;

    /** NMEA RMC - Recommended Minimum Sentence C. */
    public final static long SUB_NMEA_RMC = 1<<8;

    /** NMEA GST message (pseudorange error statistics). */
    public final static long SUB_NMEA_GST = 1<<6;

    /** NMEA ZDA (Time and Date). */
    public final static long SUB_NMEA_ZDA = 1<<7;


    // ---- GPS Status Message enum ----------------------------

    /** Input device has been opened. */
    public final static long SUB_STATUS_INPUT_OPENED  = 1<<0;

    /** Input device has been closed. */
    public final static long  SUB_STATUS_INPUT_CLOSED = 1<<1;

    /** Opening the input device has failed. */
    public final static long  SUB_STATUS_INPUT_FAILED_DEPRECATED = 1<<2;

    /** Ntrip-connection has been established. */
    public final static long  SUB_STATUS_NTRIP_OPENED = 1<<3;

    /** Ntrip-connection has been closed. */
    public final static long SUB_STATUS_NTRIP_CLOSED = 1<<4;

    /** Ntrip-connection has failed. */
    public final static long  SUB_STATUS_NTRIP_FAILED = 1<<5;

    /** No valid data are coming from input-device. */
    public final static long  SUB_STATUS_DATA_MISSING = 1<<6;

    /** RTCM reference station / system ids. */
    public final static long  SUB_STATUS_RTCM_REFSYS  = 1<<7;

    /** NMEA data are missing. */
    public final static long  SUB_STATUS_NMEA_MISSING = 1<<9;

    /** Baudrates of the device. */
    public final static long  SUB_STATUS_DEV_BAUDRATES= 1<<8;


    // ---- Message group sub-enums -------------------------------------------------

    /** Raw data message from com-port. */
    public final static long SUB_RAW_COM_PORT = 1<<0;
    /** Raw data message from a data file. */
    public final static long SUB_RAW_FILE = 1<<1;
    /** Raw data message from a USBserial device. */
    public final static long SUB_RAW_USB = 1<<2;
    /** Raw data message from a Classic bluetooth device. */
    public final static long SUB_RAW_BT_CLASSIC = 1<<3;
    /** Raw data message from a LowEnergy bluetooth device. */
    public final static long SUB_RAW_BT_LOWENERGY = 1<<8;
    /** Raw data message from a TCP-port device. */
    public final static long SUB_RAW_TCPIP = 1<<4;
    /** Raw data message from the onboard-GNSS device. */
    public final static long SUB_RAW_ONBOARD = 1<<5;

    /** Raw data message from the send-echo source. */
    public final static long SUB_RAW_SEND_ECHO = 1<<6;

    /** Formatted raw data messages. */
    public final static long SUB_RAW_FORMATTED = 1<<7;


    //-- RTCM communication ------------------------------

    /** Raw data RTCM. */
    public final static long SUB_RTCM_RAW_DATA   = 1<<0;

    /** List of RTCM messages received. */
    public final static long SUB_RTCM_MSG_LIST   = 1<<1;


    //-- GSV communication ------------------------------

    /** A complete GSV cycle has been received. */
    public final static long SUB_GSV_CYCLE = 1<<5;


    //-- Receiver specific messages -----------

    /** Message contains recent NMEA HDT message (heading). */
    public final static long SUB_NMEA_HDT = 1<<9;

    /** Message contains recent PTL message. */
    public final static long SUB_NMEA_PTL = 1<<10;

    /** Message contains recent UBX message. */
    public final static long SUB_NMEA_UBX = 1<<12;

    /** Message contains recent NOV message. */
    public final static long SUB_NMEA_NOV = 1<<11;

    /** Message contains recent QSZ message. */
    public final static long SUB_NMEA_QSZ = 1<<13;

    /** Message contains recent PPM message. */
    public final static long SUB_NMEA_PPM = 1<<14;

    /** Message contains recent RBX message. */
    public final static long SUB_NMEA_RBX = 1<<15;

    /** Message group enum. */
    public enum Group {
        /** No valid message group (or message not available). */
        Invalid,
        /** Status information message. */
        Status,
        /** Raw data message. */
        RawData,
        /** NMEA data message. */
        NMEA,
        /** RTCM message. */
        RTCM,
        /** Command message. */
        Command;

        private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());
        @NonNull
        public static EnumEntries getEntries() { return ENTRIES; }
    }

    /** All sub-groups activated. */
    public final static long SUB_GRP_ALL =  0xFFFFFFFFL;

    /** Command sent to the device. */
    public final static long SUB_CMD_SENT = 1<<0;

    /** Command not acknowledged by the device. */
    public final static long SUB_CMD_NAK = 1<<2;

    /** Command acknowledged by the device. */
    public final static long SUB_CMD_ACK = 1<<1;

    /** A receiver board was detected in the receiver device. */
    public final static long SUB_CMD_BOARD_DETECTED = 1<<3;



    // --------------------- Singleton instance -------------------------------------------------

    /** Singleton instance. */
    public static final IpcEnums INSTANCE = new IpcEnums();


    //------------------------ Private constructor for singleton --------------------------------

    private IpcEnums() {}


        //------------------------------------- Convert java <i><-> c++</i> enums ------------------

    public int toNativeEnum(@NonNull Group group) {
        // Group numbers must stay in step with fromNativeEnum and the native side; Invalid gives
        // 0. The SUB_* masks reuse the same bits in every group (SUB_NMEA_NMEA and
        // SUB_STATUS_INPUT_OPENED are both 1), so a mask only means something together with its
        // Group. SUB_GRP_ALL sets the low 32 bits and so covers every mask declared, the highest
        // being 1<<15. All shifts are int shifts widened to long, which stays correct only below
        // bit 31.
        switch (group) {
            case Status: return 1;
            case RawData: return 2;
            case NMEA: return 3;
            case RTCM: return 4;
            case Command: return 5;

            default: //Invalid
                return 0;
        }
    }

    /**
     * Inverse of toNativeEnum. Anything outside 1..5, negatives included, gives Invalid instead of
     * failing, so a native value with no Java counterpart reads as no message group.
     */
    @NonNull
    public Group fromNativeEnum(int i) {
        switch (i) {
            case 1: return Group.Status;
            case 2: return Group.RawData;
            case 3: return Group.NMEA;
            case 4: return Group.RTCM;
            case 5: return Group.Command;

            default: //0:
                return Group.Invalid;
        }
    }

} // class "IpcEnums"
