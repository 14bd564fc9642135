package de.eltarix.lib.core.enums;

import kotlin.enums.EnumEntriesKt;

import androidx.annotation.NonNull;

import kotlin.enums.EnumEntries;

/**
 * This class contains the device enums that are necessary for communication between Java and
 * Native code.
 */
@SuppressWarnings("unused")
public final class DeviceEnums {

    /** Singleton instance. */
    public static final DeviceEnums INSTANCE = new DeviceEnums();


    //***************  Inner enums / data classes  **************

    //-- Source ----------------------------------

    /** The enum defines the current device/source the application is connected to. */
    @SuppressWarnings("unused")
    public enum Source { Offline,
        /**
         * Native numbers come from toNativeEnum, not from the ordinal, so reordering these
         * constants does not change what crosses JNI.
         */
        ComPort, File, USB,
        BtClassic, BtLowEnergy,
        TcpIp,
        /** Onboard-GPS of the system. */
        OnBoardGPS,

        SendEcho;

        private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());
        @NonNull
        public static EnumEntries getEntries() { return ENTRIES; }
    }



    //************************  Constructor  **********************

    private DeviceEnums() { /* This private ctor blocks creation from outside. */ }



    //*****************  Public Methods (API)  *******************

    /** Converts a Java-Source-Enum to an integer, to pass it over a JNI-interface to native code. */
    public int toNativeEnum(@NonNull Source devSource) {
        // These numbers must match the native side and fromNativeEnum, its inverse; a change here
        // needs the same change there. Offline maps to 0.
        switch (devSource) {
            case ComPort:
                return 1;

            case File:
                return 2;

            case USB:
                return 3;

            case BtClassic:
                return 4;

            case BtLowEnergy:
                return 5;

            case TcpIp:
                return 6;

            case OnBoardGPS:
                return 7;

            case SendEcho:
                return 8;

            default: // Offline:
                return 0;
        }
    }

    /** Converts a native integer to the Java-Source-Enum. Unknown values give Offline. */
    @NonNull
    public Source fromNativeEnum(int i) {
        // The default label shares the case-0 branch, so any unknown value, e.g. 9 or -1, yields
        // Offline instead of an exception.
        switch (i) {
            default:
            case 0: return Source.Offline;

            case 1: return Source.ComPort;
            case 2: return Source.File;
            case 3: return Source.USB;
            case 4: return Source.BtClassic;
            case 5: return Source.BtLowEnergy;
            case 6: return Source.TcpIp;
            case 7: return Source.OnBoardGPS;
            case 8: return Source.SendEcho;
        }
    }

} // class "DeviceEnums"
