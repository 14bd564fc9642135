/*
 * Holds one NMEA sentence as text, plus a validity flag, checksum, error code and source. It
 * copies these values into and out of an Android Bundle under keys that may carry a caller-chosen
 * prefix. save writes and load reads the same five key names, so a Bundle filled by save with a
 * prefix is read back by load with that prefix. The nested Native singleton tests and clears bits
 * in integer masks that select satellite systems and sentence types.
 */
package de.eltarix.lib.core.nmea;

import android.os.Bundle;

import de.eltarix.lib.core.coord.CoordWGS84;
import de.eltarix.lib.tracelog.Logger;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public class NMEAString {

    /**
     * Native.toNativeOrdinal maps each constant to a mask bit one above its declaration position;
     * adding a constant needs a matching case there, or it throws.
     */
    public enum NmeaType {
        Nmea,
        Gga,
        Gsa,
        Gsv,
        Gst,
        Zda,    //time and date
        Rmc,    //Recommended minimum data //speed, course, time
        Hdt,    //heading
        Ptl,
        Nov,
        Ubx,
        Qsz,
        Rbx,
        PmS4;
    }

    /**
     * Unknown has no bit, so unmaskSatSystem leaves masks unchanged for it and
     * maskContainsSatSystem reports it as present in any mask.
     */
    public enum SatSystem {
        Unknown,
        Gps,
        Glonass,
        Sbas,
        Galileo,
        Beidou,
        Qzss,
        Irnss
    }

    /**
     * load parses these by name, so renaming a constant makes Bundles saved earlier load as Ascii.
     */
    public enum NmeaSource {
        User,
        Ascii,
        Binary
    }

    private String nmeaData;    //valid string data for this NMEA sentence or null for no data
    private boolean valid;
    private short checkSum;
    private int errorCode;
    /**
     * Never null: the constructor and the setter check it, load falls back to Ascii, and
     * jniSetNmeaSource always assigns one of the three values.
     */
    private NmeaSource nmeaSource;

    public static final int ALL_SATSYSTEM_MASK = 0xFFFF;

    /**
     * Singleton holder of the mask helpers, reached as NMEAString.Native; its private constructor
     * makes this the only instance.
     */
    public static final Native Native = new Native();

    public static final class Native {

        private Native() {}

        /**
         * Derives a mask holding only the system's bit by clearing that bit from
         * ALL_SATSYSTEM_MASK and inverting within 16 bits. For Glonass, 0xFFFD inverts to 0x0002,
         * so mask 0x0003 gives true and 0x0001 gives false. For Unknown the derived mask is 0, and
         * any mask gives true.
         */
        public final boolean maskContainsSatSystem(int mask, SatSystem satSystem) {
            Intrinsics.checkNotNullParameter(satSystem, "satSystem");
            int satMask = ~unmaskSatSystem(NMEAString.ALL_SATSYSTEM_MASK, satSystem) & NMEAString.ALL_SATSYSTEM_MASK;
            return (mask & satMask) == satMask;
        }

        /**
         * Nmea tests 1 << 1 = 2 and PmS4 tests 1 << 14 = 16384; bit 0 is never tested.
         */
        public final boolean maskContainsType(int mask, NmeaType nmeaType) {
            Intrinsics.checkNotNullParameter(nmeaType, "nmeaType");
            return (mask & (1 << toNativeOrdinal(nmeaType))) != 0;
        }

        // clears the bit of the given satellite system in the mask
        public final int unmaskSatSystem(int mask, SatSystem satSystem) {
            Intrinsics.checkNotNullParameter(satSystem, "satSystem");
            int f;
            switch (satSystem) {
                case Gps:
                    f = 1;
                    break;
                case Glonass:
                    f = 2;
                    break;
                case Sbas:
                    f = 4;
                    break;
                case Galileo:
                    f = 8;
                    break;
                case Beidou:
                    f = 16;
                    break;
                case Qzss:
                    f = 32;
                    break;
                case Irnss:
                    f = 64;
                    break;
                default:
                    f = 0;      //no masking for SatSystem.Unknown
            }
            // Clears only the chosen bit: 0x7F with Glonass gives 0x7D, while Unknown returns the
            // mask unchanged.
            return f != 0 ? mask & ~f : mask;
        }

        private int toNativeOrdinal(NmeaType nmeaType) {
            switch (nmeaType) {
                case Nmea: return 1;
                case Gga: return 2;
                case Gsa: return 3;
                case Gsv: return 4;
                case Gst: return 5;
                case Zda: return 6;
                case Rmc: return 7;
                case Hdt: return 8;
                case Ptl: return 9;
                case Nov: return 10;
                case Ubx: return 11;
                case Qsz: return 12;
                case Rbx: return 13;
                case PmS4: return 14;
                default: throw new NoWhenBranchMatchedException();
            }
        }
    }

    public NMEAString() {
        this(null, false, (short) 0, 0, NmeaSource.Ascii);
    }

    public NMEAString(String nmeaData, boolean valid, short checkSum, int errorCode, NmeaSource nmeaSource) {
        Intrinsics.checkNotNullParameter(nmeaSource, "nmeaSource");
        this.nmeaData = nmeaData;
        this.valid = valid;
        this.checkSum = checkSum;
        this.errorCode = errorCode;
        this.nmeaSource = nmeaSource;
    }

    /**
     * A false validPos passes null instead of a coordinate; the overload is not final, so a
     * subclass decides what happens in either case.
     */
    public final void jniSetLocation(double latitude, double longitude, double altitude, boolean validPos) {
        if (validPos)
            jniSetLocation(new CoordWGS84(latitude, longitude, altitude, 0));
        else
            jniSetLocation(null);
    }

    public void jniSetLocation(CoordWGS84 position) {
        //Dummy implementation
        Logger.INSTANCE.v("Not implemented: "+position);
    }

    public final void jniSetNmeaSource(int nmeaSourceNative) {
        // native values: 0 = User, 2 = Binary, anything else = Ascii
        this.nmeaSource = (nmeaSourceNative == 0) ? NmeaSource.User :
                         (nmeaSourceNative == 2) ? NmeaSource.Binary : NmeaSource.Ascii;
    }

    /**
     * A null prefix returns the key as is; prefix gps_ with key valid gives gps_valid.
     */
    public final String getBundleKey(String key, String prefix) {
        Intrinsics.checkNotNullParameter(key, "key");
        return (prefix != null) ? prefix.concat(key) : key;
    }

    /**
     * Null when the key is absent or the stored byte equals nullValue, the no-value marker; a
     * value of another type under the key also reads as nullValue and so gives null. With
     * nullValue -1, stored -1 gives null and stored 5 gives 5. getNullableInt and getNullableShort
     * follow the same rule.
     */
    public final Byte getNullableByte(String key, Bundle bundle, byte nullValue) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(bundle, "bundle");
        Object value = bundle.containsKey(key) ? Byte.valueOf(bundle.getByte(key, nullValue)) : null;
        return (value == null || nullValue != ((Byte) value).byteValue()) ? (Byte) value : (Byte) null;
    }

    /**
     * Unlike the other numeric variants, any value at or below nullValue counts as missing: with
     * nullValue -1, stored -7.5 gives null and 0.0 gives 0.0. NaN fails the comparison and is
     * returned.
     */
    public final Float getNullableFloat(String key, Bundle bundle, float nullValue) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(bundle, "bundle");
        Object value = bundle.containsKey(key) ? Float.valueOf(bundle.getFloat(key, nullValue)) : null;
        return (value != null && !(((Float) value).floatValue() <= nullValue)) ? (Float) value : (Float) null;
    }

    public final Integer getNullableInt(String key, Bundle bundle, int nullValue) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(bundle, "bundle");
        Object value = bundle.containsKey(key) ? Integer.valueOf(bundle.getInt(key, nullValue)) : null;
        return (value == null || nullValue != ((Integer) value).intValue()) ? (Integer) value : (Integer) null;
    }

    public final Short getNullableShort(String key, Bundle bundle, short nullValue) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(bundle, "bundle");
        Object value = bundle.containsKey(key) ? Short.valueOf(bundle.getShort(key, nullValue)) : null;
        return (value == null || nullValue != ((Short) value).shortValue()) ? (Short) value : (Short) null;
    }

    /**
     * getString with a default returns the default for a null mapping, so trim never sees null;
     * text that is empty after trimming, such as three spaces, gives null.
     */
    public final String getNullableString(String key, Bundle bundle) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(bundle, "bundle");
        String value = bundle.containsKey(key) ? StringsKt.trim(bundle.getString(key, "")).toString() : null;
        return (value != null && value.length() != 0) ? value : (String) null;
    }

    /**
     * Fields missing from the Bundle are reset to defaults (null data, false, 0, 0), not kept. The
     * result tells whether the valid key exists; save always writes that key, so it marks that a
     * record with this prefix is present.
     */
    public boolean load(Bundle bundle, String keyPrefix) {
        Intrinsics.checkNotNullParameter(bundle, "bundle");
        setNmeaData(getNullableString(getBundleKey("nmea", keyPrefix), bundle));
        setValid(bundle.getBoolean(getBundleKey("valid", keyPrefix), false));
        setCheckSum(bundle.getShort(getBundleKey("cksum", keyPrefix), (short)0));
        setErrorCode(bundle.getInt(getBundleKey("error", keyPrefix), 0));
        // An absent key gives an empty name; an empty or unknown name makes valueOf throw, and
        // both cases end as Ascii.
        try {
            this.nmeaSource = NmeaSource.valueOf(bundle.getString(getBundleKey("nmsrc", keyPrefix), ""));
        } catch (Exception e) {
            this.nmeaSource = NmeaSource.Ascii;
        }
        return bundle.containsKey(getBundleKey("valid", keyPrefix));
    }

    /**
     * Returns the same Bundle so calls can be chained.
     */
    public Bundle save(Bundle bundle, String keyPrefix) {
        Intrinsics.checkNotNullParameter(bundle, "bundle");
        String str = this.nmeaData;
        // Null data writes no nmea key, and load then reads the data back as null.
        if (str != null) {
            bundle.putString(getBundleKey("nmea", keyPrefix), str);
        }
        bundle.putBoolean(getBundleKey("valid", keyPrefix), this.valid);
        bundle.putShort(getBundleKey("cksum", keyPrefix), this.checkSum);
        bundle.putInt(getBundleKey("error", keyPrefix), this.errorCode);
        // An enum's toString here is its constant name, which is what valueOf in load expects.
        bundle.putString(getBundleKey("nmsrc", keyPrefix), this.nmeaSource.toString());
        return bundle;
    }

    public final boolean getValid() {
        return valid;
    }

    public final void setValid(boolean valid) {
        this.valid = valid;
    }

    public final String getNmeaData() {
        return nmeaData;
    }

    public final void setNmeaData(String nmeaData) {
        this.nmeaData = nmeaData;
    }

    public final short getCheckSum() {
        return checkSum;
    }

    public final void setCheckSum(short checkSum) {
        this.checkSum = checkSum;
    }

    public final int getErrorCode() {
        return errorCode;
    }

    public final void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public final NmeaSource getNmeaSource() {
        return nmeaSource;
    }

    public final void setNmeaSource(NmeaSource nmeaSource) {
        Intrinsics.checkNotNullParameter(nmeaSource, "<set-?>");
        this.nmeaSource = nmeaSource;
    }
}
