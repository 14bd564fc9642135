package de.eltarix.lib.core.enums;

import kotlin.enums.EnumEntriesKt;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.enums.EnumEntries;

import kotlin.text.StringsKt;

/**
 * This class contains the RTCM enums that are necessary for sharing between the JNI
 * layer (native) and the Java environment.
 */
@SuppressWarnings("unused")
public final class RtcmEnums {

    /** Singleton instance. */
    public static final RtcmEnums INSTANCE = new RtcmEnums();

    //------------------------ Enum for RTCM transmission mode in the device -----------------------------------

    /**
     * Mode to transmit the RTCM-data or an user-mode to create RTCM-data.
     */
    public enum TransMode { Off,
    RtcmFix,
    RtcmSys,
    UserFix,
    UserSys;

        private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());
        @NonNull
        public static EnumEntries getEntries() { return ENTRIES; }
    }


    //------------------------ Enum for RTCM position transmission mode in the device -----------------------------------

    /**
     * Fix mode of the RTCM position.
     */
    public enum FixMode { Off,
        XYZ,
        XY,
        Z,
        System;

        private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());
        @NonNull
        public static EnumEntries getEntries() { return ENTRIES; }
    } // enum "FixMode"



    //************************  Constructor  **********************

    private RtcmEnums() { /* This private ctor blocks creation from outside. */ }



    //*****************  Public Methods (API)  *******************

    /** Converts the trans-mode enum to an integer for Native JNI. */
    public int toNativeTransMode(@NonNull RtcmEnums.TransMode transMode) {
        // Off and any unlisted constant give 0. These numbers must match what native code expects
        // for the transmission mode.
        switch (transMode) {
            case RtcmFix: return 1;
            case RtcmSys: return 2;
            case UserFix: return 3;
            case UserSys: return 4;

            case Off:
            default:
                return 0;
        }
    }

    /** Converts the fix-mode enum to an integer for Native JNI. */
    public int toNativeFixMode(@NonNull FixMode fixMode) {
        // Inverse of fromNativeFixMode: XYZ 1, XY 2, Z 3, System 4, Off 0.
        switch (fixMode) {
            case XYZ: return 1;
            case XY: return 2;
            case Z: return 3;
            case System: return 4;

            default: // Off:
                return 0;
        }
    }

    /** Converts a native enum (int) to java enum. */
    public FixMode fromNativeFixMode(int i) {
        // Values outside 1..4 read as Off, so a bad native value never throws.
        switch (i) {

            case 1: return FixMode.XYZ;
            case 2: return FixMode.XY;
            case 3: return FixMode.Z;
            case 4: return FixMode.System;

            case 0: //Off
            default:
                return FixMode.Off;
        }
    }

    /** Converts a fix mode name to the enum; NULL if blank or unknown. */
    @Nullable
    public FixMode jniGetFixMode(@Nullable String fixMode) {
        // Stays null for a null name, one the m_2.R check rejects, or one that is not a constant.
        // valueOf is case-sensitive, so "xyz" gives null; the catch swallows its
        // IllegalArgumentException.
        FixMode extractedFixMode = null;

        try {
            if ((fixMode != null) && (!StringsKt.isBlank(fixMode))) {
                extractedFixMode = FixMode.valueOf(fixMode);
            }
        } catch (Exception ignored) {}

        return extractedFixMode;
    }

} // class "RtcmEnums"
