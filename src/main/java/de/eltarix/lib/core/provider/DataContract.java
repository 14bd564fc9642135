/*
 * Declares the names a client needs to query a GNSS data content provider: the authority, a base
 * content URI, and one nested singleton per data group. Each group holds its row MIME type, column
 * name strings, string values for some columns, a URI made by appending a path segment to the
 * base, and a projection array. Every nested class builds its URI from DataContract.INSTANCE in
 * its static initializer, so the outer class is initialized before any nested URI is made. Nothing
 * here queries the provider; these are shared constants for code that does.
 */
package de.eltarix.lib.core.provider;

import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;

public final class DataContract {

    /**
     * Assigned before the static block sets CONTENT_URI; no code calls getCONTENT_URI during
     * initialization, but a call placed above that block would get null.
     */
    public static final DataContract INSTANCE = new DataContract();
    /**
     * Must match the provider's declared authority; the URI below repeats this text literally
     * instead of using this constant, so both must change together.
     */
    public static final String AUTHORITY = "de.eltarix.provider.gnssdata";
    private static final Uri CONTENT_URI;

    private DataContract() {}

    static {
        Uri parse = Uri.parse("content://de.eltarix.provider.gnssdata");
        // Throws if parse ever returns null, so CONTENT_URI is never left null once the class is
        // initialized.
        Intrinsics.checkNotNullExpressionValue(parse, "parse(...)");
        CONTENT_URI = parse;
    }

    /**
     * Every nested class reads this to build its own URI.
     */
    public final Uri getCONTENT_URI() {
        return CONTENT_URI;
    }

    public static final class DataGGA {
        public static final DataGGA INSTANCE = new DataGGA();
        /**
         * vnd.android.cursor.item is Android's MIME form for a single row, not a list of rows.
         */
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.item/de.eltarix.gga";
        public static final String GPS_QUALITY =
                "gps_quality";
        /**
         * The GPS_QUALITY_ constants are plain value strings; none of them is in PROJECTION, which
         * lists column names only.
         */
        public static final String GPS_QUALITY_GPS_FIX =
                "GPS_FIX";
        public static final String GPS_QUALITY_DGPS_FIX =
                "DGPS_FIX";
        public static final String GPS_QUALITY_PPS_FIX =
                "PPS_FIX";
        public static final String GPS_QUALITY_RTK_FIXED =
                "RTK_FIXED";
        public static final String GPS_QUALITY_RTK_FLOAT =
                "RTK_FLOAT";
        public static final String GPS_QUALITY_ESTIMATED =
                "ESTIMATED";
        public static final String GPS_QUALITY_MANUALMODE =
                "MANUALMODE";
        public static final String GPS_QUALITY_SIMULATION =
                "SIMULATION";
        public static final String GPS_QUALITY_NO_FIX =
                "NO_FIX";
        public static final String GPS_QUALITY_ALMANAC =
                "ALMANAC";
        public static final String GPS_QUALITY_UNDEFINED =
                "UNDEFINED";
        public static final String LONGITUDE =
                "longitude";
        public static final String LATITUDE =
                "latitude";
        public static final String HEIGHT =
                "height";
        public static final String TRACKED_SATS =
                "tracked_sats";
        public static final String DGPS_AGE =
                "dgps_age";
        public static final String DGPS_STATION =
                "dgps_station";
        public static final String HDOP =
                "hdop";
        public static final String GEOID_HEIGHT =
                "geoid_height";
        public static final String UTC_TIME =
                "utc_time";
        private static final Uri CONTENT_URI;
        /**
         * Array order sets cursor column indices when this is used as a projection: gps_quality is
         * 0, longitude 1 and latitude 2, the reverse of the DataRMC order.
         */
        private static final String[] PROJECTION = {
                GPS_QUALITY,
                LONGITUDE,
                LATITUDE,
                HEIGHT,
                TRACKED_SATS,
                DGPS_AGE,
                DGPS_STATION,
                HDOP,
                GEOID_HEIGHT,
                UTC_TIME
        };

        private DataGGA() {}

        static {
            // Runs on first use of DataGGA and reads the outer CONTENT_URI, which triggers
            // DataContract initialization first if needed; withAppendedPath adds a slash and the
            // encoded segment.
            Uri uriWithAppendedPath =
                    Uri.withAppendedPath(
                            DataContract.INSTANCE.getCONTENT_URI(),
                            "gga"
                    );
            Intrinsics.checkNotNullExpressionValue(
                    uriWithAppendedPath,
                    "withAppendedPath(...)"
            );
            CONTENT_URI = uriWithAppendedPath;
        }

        public final Uri getCONTENT_URI() {
            return CONTENT_URI;
        }

        /**
         * Returns the stored array itself, so a caller that writes into it changes the projection
         * for every later user.
         */
        public final String[] getPROJECTION() {
            return PROJECTION;
        }
    }

    /**
     * Group for the gsa path with three columns; its hdop name equals the one in DataGGA, and only
     * the URI tells the two apart.
     */
    public static final class DataGSA {
        public static final DataGSA INSTANCE = new DataGSA();
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.item/de.eltarix.gsa";
        public static final String PDOP =
                "pdop";
        public static final String HDOP =
                "hdop";
        public static final String VDOP =
                "vdop";
        private static final Uri CONTENT_URI;
        /**
         * The order pdop, hdop, vdop gives column indices 0, 1 and 2.
         */
        private static final String[] PROJECTION =
                {PDOP, HDOP, VDOP};

        private DataGSA() {}

        static {
            // Same lazy build as in DataGGA, with the segment gsa.
            Uri uriWithAppendedPath =
                    Uri.withAppendedPath(
                            DataContract.INSTANCE.getCONTENT_URI(),
                            "gsa"
                    );
            Intrinsics.checkNotNullExpressionValue(
                    uriWithAppendedPath,
                    "withAppendedPath(...)"
            );
            CONTENT_URI = uriWithAppendedPath;
        }

        public final Uri getCONTENT_URI() {
            return CONTENT_URI;
        }

        public final String[] getPROJECTION() {
            return PROJECTION;
        }
    }

    /**
     * Group for the gst path with two columns: dev_pos at index 0 and dev_alt at index 1 of the
     * projection.
     */
    public static final class DataGST {
        public static final DataGST INSTANCE = new DataGST();
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.item/de.eltarix.gst";
        public static final String DEVIATION_POS =
                "dev_pos";
        public static final String DEVIATION_ALT =
                "dev_alt";
        private static final Uri CONTENT_URI;
        private static final String[] PROJECTION =
                {DEVIATION_POS, DEVIATION_ALT};

        private DataGST() {}

        static {
            Uri uriWithAppendedPath =
                    Uri.withAppendedPath(
                            DataContract.INSTANCE.getCONTENT_URI(),
                            "gst"
                    );
            Intrinsics.checkNotNullExpressionValue(
                    uriWithAppendedPath,
                    "withAppendedPath(...)"
            );
            CONTENT_URI = uriWithAppendedPath;
        }

        public final Uri getCONTENT_URI() {
            return CONTENT_URI;
        }

        public final String[] getPROJECTION() {
            return PROJECTION;
        }
    }

    /**
     * Group for the ppms4 path; the PWS_ and TLS_ strings are value sets, not columns.
     */
    public static final class DataPPMS4 {
        public static final DataPPMS4 INSTANCE = new DataPPMS4();
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.item/de.eltarix.ppms4";
        public static final String AVAILABLE =
                "available";
        public static final String VERSION =
                "version";
        public static final String INPUT =
                "input";
        public static final String CPU_LOAD =
                "cpu_load";
        public static final String TEMPERATURE =
                "temperature";
        public static final String BATTERY_CAPA =
                "battery_capa";
        public static final String POWER_SUPPLY =
                "power_supply";
        public static final String TILT_STATUS =
                "tilt_status";
        public static final String HW_VERSION =
                "hw_version";
        public static final String FW_VERSION =
                "fw_version";
        /**
         * PWS_INVALID and TLS_INVALID are both the text INVALID, so a value alone cannot show
         * which set it belongs to; judge it by the column it was read from.
         */
        public static final String PWS_INVALID =
                "INVALID";
        public static final String PWS_BATTERY =
                "BATTERY";
        public static final String PWS_EXTERN =
                "EXTERN";
        public static final String PWS_ETHERNET =
                "ETHERNET";
        public static final String PWS_USB =
                "USB";
        public static final String TLS_OFF =
                "OFF";
        public static final String TLS_POWERON =
                "POWERON";
        public static final String TLS_INITIALIZE =
                "INITIALIZE";
        public static final String TLS_INVALID =
                "INVALID";
        public static final String TLS_ACTIVE =
                "ACTIVE";
        private static final Uri CONTENT_URI;
        /**
         * Ten columns in the order declared above, so available is index 0 and fw_version is index
         * 9.
         */
        private static final String[] PROJECTION = {
                AVAILABLE,
                VERSION,
                INPUT,
                CPU_LOAD,
                TEMPERATURE,
                BATTERY_CAPA,
                POWER_SUPPLY,
                TILT_STATUS,
                HW_VERSION,
                FW_VERSION
        };

        private DataPPMS4() {}

        static {
            Uri uriWithAppendedPath =
                    Uri.withAppendedPath(
                            DataContract.INSTANCE.getCONTENT_URI(),
                            "ppms4"
                    );
            Intrinsics.checkNotNullExpressionValue(
                    uriWithAppendedPath,
                    "withAppendedPath(...)"
            );
            CONTENT_URI = uriWithAppendedPath;
        }

        public final Uri getCONTENT_URI() {
            return CONTENT_URI;
        }

        public final String[] getPROJECTION() {
            return PROJECTION;
        }
    }

    /**
     * Group for the ptl path; the RTCM_FIX_ strings are value strings kept apart from the rtcm_fix
     * column name.
     */
    public static final class DataPTL {
        public static final DataPTL INSTANCE = new DataPTL();
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.item/de.eltarix.ptl";
        public static final String RTCM_FIX =
                "rtcm_fix";
        public static final String EASTING =
                "easting";
        public static final String NORTHING =
                "northing";
        public static final String HEIGHT =
                "height";
        public static final String TRANS_ERROR =
                "trans_error";
        public static final String RTCM_FIX_OFF =
                "FIX_OFF";
        public static final String RTCM_FIX_SYS =
                "FIX_SYS";
        public static final String RTCM_FIX_XY =
                "FIX_XY";
        public static final String RTCM_FIX_Z =
                "FIX_Z";
        public static final String RTCM_FIX_XYZ =
                "FIX_XYZ";
        private static final Uri CONTENT_URI;
        /**
         * RTCM_FIX is placed fourth, not first as declared: easting 0, northing 1, height 2,
         * rtcm_fix 3, trans_error 4.
         */
        private static final String[] PROJECTION = {
                EASTING,
                NORTHING,
                HEIGHT,
                RTCM_FIX,
                TRANS_ERROR
        };

        private DataPTL() {}

        static {
            Uri uriWithAppendedPath =
                    Uri.withAppendedPath(
                            DataContract.INSTANCE.getCONTENT_URI(),
                            "ptl"
                    );
            Intrinsics.checkNotNullExpressionValue(
                    uriWithAppendedPath,
                    "withAppendedPath(...)"
            );
            CONTENT_URI = uriWithAppendedPath;
        }

        public final Uri getCONTENT_URI() {
            return CONTENT_URI;
        }

        public final String[] getPROJECTION() {
            return PROJECTION;
        }
    }

    /**
     * Group for the rmc path; its latitude and longitude names equal those in DataGGA.
     */
    public static final class DataRMC {
        public static final DataRMC INSTANCE = new DataRMC();
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.item/de.eltarix.rmc";
        public static final String NAV_STATUS =
                "nav_status";
        public static final String LATITUDE =
                "latitude";
        public static final String LONGITUDE =
                "longitude";
        public static final String SPEED =
                "speed";
        public static final String COURSE =
                "course";
        public static final String UTC_TIME =
                "utc_time";
        public static final String VARIATION =
                "variation";
        private static final Uri CONTENT_URI;
        /**
         * utc_time comes first here although it is declared last, and latitude precedes longitude,
         * the reverse of DataGGA; code that reads columns by index must use this order: utc_time
         * 0, nav_status 1, latitude 2, longitude 3.
         */
        private static final String[] PROJECTION = {
                UTC_TIME,
                NAV_STATUS,
                LATITUDE,
                LONGITUDE,
                SPEED,
                COURSE,
                VARIATION
        };

        private DataRMC() {}

        static {
            Uri uriWithAppendedPath =
                    Uri.withAppendedPath(
                            DataContract.INSTANCE.getCONTENT_URI(),
                            "rmc"
                    );
            Intrinsics.checkNotNullExpressionValue(
                    uriWithAppendedPath,
                    "withAppendedPath(...)"
            );
            CONTENT_URI = uriWithAppendedPath;
        }

        public final Uri getCONTENT_URI() {
            return CONTENT_URI;
        }

        public final String[] getPROJECTION() {
            return PROJECTION;
        }
    }

    /**
     * Group for the status path; the GPS_ strings are value strings that are not in the
     * projection.
     */
    public static final class DataStatus {
        public static final DataStatus INSTANCE = new DataStatus();
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.item/de.eltarix.status";
        public static final String GPS_OFFLINE =
                "GPS_OFFLINE";
        public static final String GPS_ONBOARD =
                "GPS_ONBOARD";
        public static final String GPS_SERIAL =
                "GPS_SERIAL";
        public static final String GPS_USB =
                "GPS_USB";
        public static final String GPS_BLUETOOTH =
                "GPS_BLUETOOTH";
        public static final String GPS_TCPIP =
                "GPS_TCPIP";
        public static final String GPS_SIMULATION =
                "GPS_SIMULATION";
        public static final String INPUT_TYPE =
                "input_type";
        public static final String DEV_CONNECTED =
                "dev_connected";
        public static final String NTRIP_CONNECTED =
                "ntrip_connected";
        public static final String PROCESSING_RTCM =
                "processing_rtcm";
        private static final Uri CONTENT_URI;
        /**
         * Four columns: input_type 0, dev_connected 1, ntrip_connected 2, processing_rtcm 3.
         */
        private static final String[] PROJECTION = {
                INPUT_TYPE,
                DEV_CONNECTED,
                NTRIP_CONNECTED,
                PROCESSING_RTCM
        };

        private DataStatus() {}

        static {
            Uri uriWithAppendedPath =
                    Uri.withAppendedPath(
                            DataContract.INSTANCE.getCONTENT_URI(),
                            "status"
                    );
            Intrinsics.checkNotNullExpressionValue(
                    uriWithAppendedPath,
                    "withAppendedPath(...)"
            );
            CONTENT_URI = uriWithAppendedPath;
        }

        public final Uri getCONTENT_URI() {
            return CONTENT_URI;
        }

        /**
         * Returns the shared array itself, as in DataGGA.
         */
        public final String[] getPROJECTION() {
            return PROJECTION;
        }
    }
}
