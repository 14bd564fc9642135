/*
 * Serves the most recent GNSS fix data as single-row cursors. The system-created instance
 * publishes itself through a companion field, and outside writers push parsed sentences, the
 * active input source and the NTRIP state through synchronized setters. `query` resolves the URI
 * to one of seven row builders, each turning the stored objects into contract values, and the
 * projection then picks columns from that row. Setters and `query` lock the same instance monitor,
 * so a row is never built while a value is being replaced.
 */
package de.eltarix.lib.core.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import de.eltarix.lib.core.enums.DeviceEnums
import de.eltarix.lib.core.nmea.GGAString
import de.eltarix.lib.core.nmea.GSAString
import de.eltarix.lib.core.nmea.GSTString
import de.eltarix.lib.core.nmea.NMEAString
import de.eltarix.lib.core.nmea.PPMString
import de.eltarix.lib.core.nmea.PTLString
import de.eltarix.lib.core.nmea.RMCString

/**
 * Read-only content provider for the data sets that [DataContract] describes. The instance
 * created by the system registers itself in [dataProvider]; the NMEA model and the IPC server
 * hand it the latest sentences, the active source and the NTRIP state, and every query answers
 * one row with the latest values (nulls while nothing was received).
 */
class DataProvider : ContentProvider() {

    /**
     * Callers must null-check `dataProvider`, because it stays null until the system has run
     * `onCreate`.
     */
    companion object {
        /** The running provider instance, or null while none was created. */
        @Volatile
        var dataProvider: DataProvider? = null
            /**
             * Only `onCreate` assigns this, so a later provider instance replaces the earlier
             * reference.
             */
            private set

        /**
         * These codes only need to be distinct; `query` and `getType` branch on them after
         * matching.
         */
        private const val GGA = 1
        private const val GSA = 2
        private const val GST = 3
        private const val PPMS4 = 4
        private const val PTL = 5
        private const val RMC = 6
        private const val STATUS = 7

        /**
         * Each path is matched exactly under the authority and has no wildcard, so a URI such as
         * "gga/1" gets `NO_MATCH` (-1).
         */
        private val uriMatcher = UriMatcher(UriMatcher.NO_MATCH).apply {
            addURI(DataContract.AUTHORITY, "gga", GGA)
            addURI(DataContract.AUTHORITY, "gsa", GSA)
            addURI(DataContract.AUTHORITY, "gst", GST)
            addURI(DataContract.AUTHORITY, "ppms4", PPMS4)
            addURI(DataContract.AUTHORITY, "ptl", PTL)
            addURI(DataContract.AUTHORITY, "rmc", RMC)
            addURI(DataContract.AUTHORITY, "status", STATUS)
        }
    }

    /**
     * One latest object per sentence type, replaced whole on each arrival and null until the first
     * sentence of that type.
     */
    private var gga: GGAString? = null
    private var gsa: GSAString? = null
    private var gst: GSTString? = null
    private var ppm: PPMString? = null
    private var ptl: PTLString? = null
    private var rmc: RMCString? = null
    /**
     * Starting as `Offline` makes the status row report offline input and `DEV_CONNECTED` 0 before
     * `setActiveSource` is called.
     */
    private var activeSource = DeviceEnums.Source.Offline
    private var ntripConnected = false
    private var processingRtcm = false

    override fun onCreate(): Boolean {
        // Returning true reports a successful start.
        dataProvider = this
        return true
    }

    /** Keep the source the reader runs on. */
    @Synchronized
    fun setActiveSource(source: DeviceEnums.Source) {
        activeSource = source
    }

    /** Keep the NTRIP connection state and whether RTCM data arrives. */
    @Synchronized
    fun setNtripStatus(connected: Boolean, processing: Boolean) {
        ntripConnected = connected
        processingRtcm = processing
    }

    /** Keep the latest sentence of the types this provider serves; other types are ignored. */
    @Synchronized
    fun setNmeaString(nmea: NMEAString) {
        // Sentence types without a field here fall into the empty `else` and are dropped.
        when (nmea) {
            is GGAString -> gga = nmea
            is GSAString -> gsa = nmea
            is GSTString -> gst = nmea
            is PPMString -> ppm = nmea
            is PTLString -> ptl = nmea
            is RMCString -> rmc = nmea
            else -> {}
        }
    }

    /**
     * Sharing the monitor with the setters means each row reads all of its values from one
     * unchanging state.
     */
    @Synchronized
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?,
                       selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        // An unmatched URI yields a null cursor, not an empty one.
        val row: Map<String, Any?> = when (uriMatcher.match(uri)) {
            GGA -> ggaRow()
            GSA -> mapOf(DataContract.DataGSA.PDOP to gsa?.pdop, DataContract.DataGSA.HDOP to gsa?.hdop,
                DataContract.DataGSA.VDOP to gsa?.vdop)
            GST -> mapOf(DataContract.DataGST.DEVIATION_POS to gst?.deviationPos,
                DataContract.DataGST.DEVIATION_ALT to gst?.deviationAlt)
            PPMS4 -> ppmRow()
            PTL -> ptlRow()
            RMC -> rmcRow()
            STATUS -> statusRow()
            else -> return null
        }
        // A null projection selects every key in `mapOf` insertion order. A requested name missing
        // from the row reads as null, so projection ["x"] returns one row holding null.
        val columns = projection ?: row.keys.toTypedArray()
        val cursor = MatrixCursor(columns)
        // Exactly one row is added even when nothing was received, so readers see nulls rather
        // than an empty cursor.
        cursor.addRow(columns.map { row[it] })
        return cursor
    }

    /**
     * Returns the contract's type for each matched path and null for anything else.
     */
    override fun getType(uri: Uri): String? = when (uriMatcher.match(uri)) {
        GGA -> DataContract.DataGGA.CONTENT_TYPE
        GSA -> DataContract.DataGSA.CONTENT_TYPE
        GST -> DataContract.DataGST.CONTENT_TYPE
        PPMS4 -> DataContract.DataPPMS4.CONTENT_TYPE
        PTL -> DataContract.DataPTL.CONTENT_TYPE
        RMC -> DataContract.DataRMC.CONTENT_TYPE
        STATUS -> DataContract.DataStatus.CONTENT_TYPE
        else -> null
    }

    /** The data sets are read-only. */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    /**
     * Delete and update change nothing and always report 0 affected rows.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?,
                        selectionArgs: Array<out String>?): Int = 0

    private fun ggaRow(): Map<String, Any?> {
        // With no GGA received the quality is `UNDEFINED`. `DGpsFix` and `Waas` share the DGPS
        // constant.
        val quality = when (gga?.gpsQuality) {
            null -> DataContract.DataGGA.GPS_QUALITY_UNDEFINED
            GGAString.Quality.NoFix -> DataContract.DataGGA.GPS_QUALITY_NO_FIX
            GGAString.Quality.GpsFix -> DataContract.DataGGA.GPS_QUALITY_GPS_FIX
            GGAString.Quality.DGpsFix, GGAString.Quality.Waas -> DataContract.DataGGA.GPS_QUALITY_DGPS_FIX
            GGAString.Quality.PpsFix -> DataContract.DataGGA.GPS_QUALITY_PPS_FIX
            GGAString.Quality.RtkFixed -> DataContract.DataGGA.GPS_QUALITY_RTK_FIXED
            GGAString.Quality.RtkFloat -> DataContract.DataGGA.GPS_QUALITY_RTK_FLOAT
            GGAString.Quality.Estimated -> DataContract.DataGGA.GPS_QUALITY_ESTIMATED
            GGAString.Quality.Manualmode -> DataContract.DataGGA.GPS_QUALITY_MANUALMODE
            GGAString.Quality.Simulation -> DataContract.DataGGA.GPS_QUALITY_SIMULATION
        }
        val pos = gga?.position
        // Latitude and longitude are stored in radians and converted here, e.g. 0.5 rad becomes
        // about 28.65°. Height is passed through unchanged.
        return mapOf(DataContract.DataGGA.GPS_QUALITY to quality,
            DataContract.DataGGA.LONGITUDE to pos?.let { Math.toDegrees(it.longitude) },
            DataContract.DataGGA.LATITUDE to pos?.let { Math.toDegrees(it.latitude) },
            DataContract.DataGGA.HEIGHT to pos?.altitude,
            DataContract.DataGGA.TRACKED_SATS to gga?.usedSatCount,
            DataContract.DataGGA.DGPS_AGE to gga?.dgpsAge,
            DataContract.DataGGA.DGPS_STATION to gga?.dgpsStation,
            DataContract.DataGGA.HDOP to gga?.hdop,
            DataContract.DataGGA.GEOID_HEIGHT to gga?.geoidHeight,
            DataContract.DataGGA.UTC_TIME to gga?.utcTime?.toString())
    }

    private fun rmcRow(): Map<String, Any?> {
        // Position is converted exactly as in `ggaRow`. The navigation status is the enum
        // constant's name, or null when there is no `fixStatus`.
        val pos = rmc?.position
        return mapOf(DataContract.DataRMC.UTC_TIME to rmc?.utcTime?.toString(),
            DataContract.DataRMC.NAV_STATUS to rmc?.fixStatus?.name,
            DataContract.DataRMC.LATITUDE to pos?.let { Math.toDegrees(it.latitude) },
            DataContract.DataRMC.LONGITUDE to pos?.let { Math.toDegrees(it.longitude) },
            DataContract.DataRMC.SPEED to rmc?.speed,
            DataContract.DataRMC.COURSE to rmc?.course,
            DataContract.DataRMC.VARIATION to rmc?.variation)
    }

    private fun ptlRow(): Map<String, Any?> {
        // A missing PTL sentence and mode `Off` both map to `RTCM_FIX_OFF`.
        val fix = when (ptl?.fixMode) {
            null, de.eltarix.lib.core.enums.RtcmEnums.FixMode.Off -> DataContract.DataPTL.RTCM_FIX_OFF
            de.eltarix.lib.core.enums.RtcmEnums.FixMode.System -> DataContract.DataPTL.RTCM_FIX_SYS
            de.eltarix.lib.core.enums.RtcmEnums.FixMode.XY -> DataContract.DataPTL.RTCM_FIX_XY
            de.eltarix.lib.core.enums.RtcmEnums.FixMode.Z -> DataContract.DataPTL.RTCM_FIX_Z
            de.eltarix.lib.core.enums.RtcmEnums.FixMode.XYZ -> DataContract.DataPTL.RTCM_FIX_XYZ
        }
        // When `ptl` or its `coord` is null, the easting, northing, height and error code are all
        // null.
        return mapOf(DataContract.DataPTL.EASTING to ptl?.coord?.easting,
            DataContract.DataPTL.NORTHING to ptl?.coord?.northing,
            DataContract.DataPTL.HEIGHT to ptl?.coord?.altitude,
            DataContract.DataPTL.RTCM_FIX to fix,
            DataContract.DataPTL.TRANS_ERROR to ptl?.coord?.errorCode)
    }

    private fun ppmRow(): Map<String, Any?> {
        val p = ppm
        // `AVAILABLE` is 1 once any PPM sentence has arrived. Enum values are sent as uppercased
        // names, so a constant named Battery would read BATTERY.
        return mapOf(DataContract.DataPPMS4.AVAILABLE to if (p != null) 1 else 0,
            DataContract.DataPPMS4.VERSION to p?.version?.toString(),
            DataContract.DataPPMS4.INPUT to p?.input,
            DataContract.DataPPMS4.CPU_LOAD to p?.cpuLoad,
            DataContract.DataPPMS4.TEMPERATURE to p?.temperature,
            DataContract.DataPPMS4.BATTERY_CAPA to p?.batteryCapa,
            DataContract.DataPPMS4.POWER_SUPPLY to p?.powerSupply?.name?.uppercase(),
            DataContract.DataPPMS4.TILT_STATUS to p?.tiltStatus?.name?.uppercase(),
            DataContract.DataPPMS4.HW_VERSION to p?.hardwareUBlox,
            DataContract.DataPPMS4.FW_VERSION to p?.firmwareUBlox)
    }

    private fun statusRow(): Map<String, Any?> {
        // Both Bluetooth variants report `GPS_BLUETOOTH`, and `File` reports `GPS_SIMULATION`.
        // `Offline` and any source not listed fall to `GPS_OFFLINE`.
        val input = when (activeSource) {
            DeviceEnums.Source.OnBoardGPS -> DataContract.DataStatus.GPS_ONBOARD
            DeviceEnums.Source.ComPort -> DataContract.DataStatus.GPS_SERIAL
            DeviceEnums.Source.USB -> DataContract.DataStatus.GPS_USB
            DeviceEnums.Source.BtClassic, DeviceEnums.Source.BtLowEnergy -> DataContract.DataStatus.GPS_BLUETOOTH
            DeviceEnums.Source.TcpIp -> DataContract.DataStatus.GPS_TCPIP
            DeviceEnums.Source.File -> DataContract.DataStatus.GPS_SIMULATION
            else -> DataContract.DataStatus.GPS_OFFLINE
        }
        // `DEV_CONNECTED` depends only on the source: any value other than `Offline`, `File`
        // included, counts as connected. Booleans are exposed as 1 or 0.
        return mapOf(DataContract.DataStatus.INPUT_TYPE to input,
            DataContract.DataStatus.DEV_CONNECTED to if (activeSource != DeviceEnums.Source.Offline) 1 else 0,
            DataContract.DataStatus.NTRIP_CONNECTED to if (ntripConnected) 1 else 0,
            DataContract.DataStatus.PROCESSING_RTCM to if (processingRtcm) 1 else 0)
    }
}
