/*
 * Holds the app's connection and display settings as public fields. load fills them from the
 * default SharedPreferences, and the save and mark methods write some of them back. The field
 * initializers apply only until load runs. load reads each key with its own default, maps stored
 * short codes to enums, and enforces minimums on the reconnect delay and the shutdown timeout.
 * describeSource turns the active connection settings into a one-line summary. The savePaired
 * methods and markDemoLicenceRequested update a field and its stored key together, so the object
 * and the storage agree without a reload.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import de.eltarix.lib.core.coord.Angle;
import de.eltarix.lib.core.mock.MockProvider;
import de.eltarix.lib.core.nmea.IpcNMEAServer;
import de.eltarix.lib.core.units.Units;
import de.eltarix.lib.tracelog.Logger;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class GpsSettings {

    public ConnectionType connectionType = ConnectionType.Simulation;
    public boolean traceLogEnabled;
    public ChipVendor chipVendor = ChipVendor.Generic;
    public int baudRate = 115200;
    public boolean usbFirstEnd = true;
    public String bluePairedName = "";
    public String bluePairedAddr = "";
    public String btlePairedName = "";
    public String btlePairedAddr = "";
    public boolean simuDefault = true;
    public String simuFileName = "";
    public String tcpHost = "";
    /**
     * Starts at 0, but load falls back to 80 when the key is missing or blank.
     */
    public int tcpPort;
    public boolean mockSet;
    public MockProvider.MockAltitude mockAltitude = MockProvider.MockAltitude.Orthometric;
    public boolean estimateGst;
    public boolean autoReconnect;
    /**
     * load never sets this below 5.
     */
    public int reconnectDelay = 5;
    public int usbEndpoint;
    public Angle.FmtUnit wgsFormat = Angle.FmtUnit.DegMinSec;
    public Units.Velocity speedUnit = Units.Velocity.KmPerHour;
    public Units.Length altUnit = Units.Length.Meter;
    public TimeFormat timeFormat = TimeFormat.HMS24;
    public boolean localTime;
    public boolean bootupStart;
    public boolean licenceRequested;
    /**
     * Null means no binary parser. load sets null for the default ascii code and for any unknown
     * code.
     */
    public IpcNMEAServer.BinaryParser nmeaBinaryParser;
    public boolean shutdownEnabled;
    /**
     * load never sets this below 30, although the stored default is 60.
     */
    public int shutdownMissing = 60;

    /**
     * Placed between the vendor and the baud rate by describeSource for USB sources.
     */
    public String separator = "-"; //short dash
    /**
     * Seven empty slots in each list; load and the save methods do not touch these lists or
     * separator.
     */
    public final ArrayList<String> nameSlots = CollectionsKt.arrayListOf("", "", "", "", "", "", "");
    public final ArrayList<String> addrSlots = CollectionsKt.arrayListOf("", "", "", "", "", "", "");

    /**
     * Chooses the text per connection type. For example, a USB vendor string V at 9600 baud gives
     * "V - 9600" with the default separator, and TcpIp gives "host:port". OnBoardGPS and any type
     * not listed give an empty string.
     */
    public String describeSource() {
        String description;
        switch (this.connectionType) {
            case Simulation: {
                // With the default simulation, the built-in file name is shown instead of the
                // user's file.
                if (this.simuDefault) description = "demo.nmea";
                else description = this.simuFileName;
                break;
            }
            case OnBoardGPS: {
                description = "";
                break;
            }
            case DeviceUSB: {
                description = this.chipVendor.toString();
                // An unknown vendor shows only its name, with no separator and no baud rate.
                if (ChipVendor.Unknown != this.chipVendor) {
                    description += " " + this.separator + " " + this.baudRate;
                }
                break;
            }
            case BluetoothLE: {
                description = this.btlePairedName;
                break;
            }
            case BluetoothSPP: {
                description = this.bluePairedName;
                break;
            }
            case TcpIp: {
                description = this.tcpHost + ":" + this.tcpPort;
                break;
            }
            default: {
                description = "";
                break;
            }
        }
        return description;
    }

    /**
     * The number is read as stored text and parsed. Blank text keeps defaultVal. A non-numeric
     * string, or a key holding a non-string type, is logged and also yields defaultVal; for
     * example, "abc" logs a NumberFormatException and returns the default.
     */
    static public int getIntPref(@NonNull SharedPreferences pref, @NonNull String name, int defaultVal) {
        int result = defaultVal;
        try {
            String strVal = pref.getString(name, String.valueOf(defaultVal));
            if (null != strVal && !StringsKt.isBlank(strVal)) result = Integer.parseInt(strVal);
        } catch (Exception e) {
            Logger.INSTANCE.ex(e);
        }
        return result;
    }

    /**
     * Returns defaultVal for a missing, blank or non-string entry; stored text such as "  " counts
     * as missing.
     */
    static public String getStringPref(@NonNull SharedPreferences pref, @NonNull String name, String defaultVal) {
        String result = defaultVal;
        try {
            String strVal = pref.getString(name, defaultVal);
            if (null != strVal && !StringsKt.isBlank(strVal)) result = strVal;
        } catch (Exception e) {
            Logger.INSTANCE.ex(e);
        }
        return result;
    }

    /**
     * Reads all prefs from shared prefs storage.
     *
     * @param appCtx application context
     */
    public void load(@NonNull Context appCtx) {
        // Every key is read from the same default store that the save methods write to.
        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(appCtx);
        String key = "pref_obj_trace_log";
        this.traceLogEnabled = sharedPrefs.getBoolean(key, false);
        key = "pref_lvw_input";
        String shortName = getStringPref(sharedPrefs, key, "simu");
        // An unrecognised code yields ConnectionType.Unknown, which describeSource shows as an
        // empty string.
        ConnectionType connectionType = SettingsParsers.parseConnectionType(shortName);
        this.connectionType = connectionType;
        key = "pref_lvw_usbd_vendor";
        shortName = getStringPref(sharedPrefs, key, "genx");
        ChipVendor chipVendor = SettingsParsers.parseChipVendor(shortName);
        this.chipVendor = chipVendor;
        key = "pref_lvw_usbd_baudrate";
        // A stored value that does not parse as an integer falls back to 115200 through
        // getIntPref.
        this.baudRate = getIntPref(sharedPrefs, key, 115200);
        key = "pref_obj_usbd_first_end";
        this.usbFirstEnd = sharedPrefs.getBoolean(key, true);
        key = "pref_obj_usbd_set_endpnt";
        this.usbEndpoint = getIntPref(sharedPrefs, key, 0);
        key = "pref_obj_blue_paired_name";
        String strVal = getStringPref(sharedPrefs, key, "");
        this.bluePairedName = strVal;
        key = "pref_obj_blue_paired_addr";
        strVal = getStringPref(sharedPrefs, key, "");
        this.bluePairedAddr = strVal;
        key = "pref_obj_btle_paired_name";
        strVal = getStringPref(sharedPrefs, key, "");
        this.btlePairedName = strVal;
        key = "pref_obj_btle_paired_addr";
        strVal = getStringPref(sharedPrefs, key, "");
        this.btlePairedAddr = strVal;
        key = "pref_obj_simu_default";
        this.simuDefault = sharedPrefs.getBoolean(key, true);
        key = "pref_obj_simu_myfile_name";
        strVal = getStringPref(sharedPrefs, key, "");
        this.simuFileName = strVal;
        key = "pref_obj_tcpip_hostname";
        strVal = getStringPref(sharedPrefs, key, "");
        this.tcpHost = strVal;
        key = "pref_obj_tcpip_portnr";
        this.tcpPort = getIntPref(sharedPrefs, key, 80);
        key = "pref_obj_mock_set";
        this.mockSet = sharedPrefs.getBoolean(key, false);
        key = "pref_lvw_mock_alt";
        strVal = getStringPref(sharedPrefs, key, "orthom");
        // Only the exact code "ellips" selects ellipsoidal; any other code means orthometric.
        this.mockAltitude = (strVal.equals("ellips"))
                ? MockProvider.MockAltitude.Ellipsoidal
                : MockProvider.MockAltitude.Orthometric;
        key = "pref_obj_estimate_gst";
        this.estimateGst = sharedPrefs.getBoolean(key, false);
        key = "pref_obj_auto_reconnect";
        this.autoReconnect = sharedPrefs.getBoolean(key, false);
        key = "pref_lvw_auto_reconnect";
        int nValDelay = getIntPref(sharedPrefs, key, 5);
        // A stored delay below 5, such as 2 or 0, becomes 5; larger values pass through unchanged.
        this.reconnectDelay = (nValDelay < 5) ? 5 : nValDelay;
        key = "pref_lvw_units_wgs84";
        String uid = getStringPref(sharedPrefs, key, "dms");
        // "deg" and "dgm" select the degree and degree-minute formats; any other code falls back
        // to degree-minute-second.
        this.wgsFormat = (uid.equals("deg")) ? Angle.FmtUnit.Degree
                : ((uid.equals("dgm")) ? Angle.FmtUnit.DegMin : Angle.FmtUnit.DegMinSec);
        key = "pref_lvw_units_speed";
        uid = getStringPref(sharedPrefs, key, "kmh");
        //@formatter:off
        switch (uid) {
            case "knots": this.speedUnit = Units.Velocity.Knots; break;
            case "kmh"  : this.speedUnit = Units.Velocity.KmPerHour; break;
            case "mph"  : this.speedUnit = Units.Velocity.MilesPerHour; break;
            case "mps"  : this.speedUnit = Units.Velocity.MeterPerSec; break;
            // Unknown codes fall back to km/h, the same as the default.
            default     : this.speedUnit = Units.Velocity.KmPerHour; break;
        }
        //@formatter:on
        key = "pref_lvw_units_alt";
        uid = getStringPref(sharedPrefs, key, "m");
        // "fu" selects FootUS and "ft" selects Foot; anything else gives Meter.
        this.altUnit = (uid.equals("fu")) ? Units.Length.FootUS
                : ((uid.equals("ft")) ? Units.Length.Foot : Units.Length.Meter);
        key = "pref_lvw_time_format";
        uid = getStringPref(sharedPrefs, key, "hms24");
        //@formatter:off
        switch (uid) {
            case "hm12" : this.timeFormat = TimeFormat.HM12; break;
            case "hm24" : this.timeFormat = TimeFormat.HM24; break;
            case "hms12": this.timeFormat = TimeFormat.HMS12; break;
            // Any code other than the three listed, including the stored default hms24, gives
            // HMS24.
            default     : this.timeFormat = TimeFormat.HMS24; break;
        }
        //@formatter:on
        key = "pref_obj_time_local";
        this.localTime = sharedPrefs.getBoolean(key, false);
        key = "pref_obj_time_opsys";
        sharedPrefs.getBoolean(key, false);
        key = "pref_obj_bootup_start";
        this.bootupStart = sharedPrefs.getBoolean(key, false);
        key = "pref_demo_lic_requested";
        // Uses the same key that markDemoLicenceRequested writes.
        this.licenceRequested = sharedPrefs.getBoolean(key, false);
        key = "pref_lvw_nmea_bin";
        shortName = getStringPref(sharedPrefs, key, "ascii");
        switch (shortName) { //@formatter:off
            case "asht": this.nmeaBinaryParser = IpcNMEAServer.BinaryParser.Ashtech; break;
            case "mavl": this.nmeaBinaryParser = IpcNMEAServer.BinaryParser.MavLink; break;
            case "nova": this.nmeaBinaryParser = IpcNMEAServer.BinaryParser.NovAtel; break;
            case "qstz": this.nmeaBinaryParser = IpcNMEAServer.BinaryParser.QStarz; break;
            case "ublx": this.nmeaBinaryParser = IpcNMEAServer.BinaryParser.UBlox; break;
            // The default "ascii" and any unknown code leave no binary parser set.
            default: this.nmeaBinaryParser = null; break;
        } //@formatter:on
        key = "pref_obj_shutdown";
        this.shutdownEnabled = sharedPrefs.getBoolean(key, false);
        key = "pref_obj_shutdown_missing";
        int nVal = getIntPref(sharedPrefs, key, 60);
        // For example, a stored 10 becomes 30, while 90 stays 90.
        this.shutdownMissing = (nVal < 30) ? 30 : nVal;
    }

    /**
     * Sets the fields first so readers see the new device at once. Both keys go into one edit, and
     * apply writes them in the background.
     */
    public void savePairedBlue(@NonNull Context appCtx, @NonNull String name, @NonNull String addr) {
        this.bluePairedName = name;
        this.bluePairedAddr = addr;
        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(appCtx);
        sharedPrefs.edit()
                .putString("pref_obj_blue_paired_name", name)
                .putString("pref_obj_blue_paired_addr", addr)
                .apply();
    }

    /**
     * Works like savePairedBlue, but for the BLE name and address keys that load reads.
     */
    public void savePairedBtle(@NonNull Context appCtx, @NonNull String name, @NonNull String addr) {
        this.btlePairedName = name;
        this.btlePairedAddr = addr;
        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(appCtx);
        sharedPrefs.edit()
                .putString("pref_obj_btle_paired_name", name)
                .putString("pref_obj_btle_paired_addr", addr)
                .apply();
    }

    public void markDemoLicenceRequested(@NonNull Context appCtx) {
        // Only the first call writes to storage. Once the field is true, later calls do nothing
        // until a load reads false again.
        if (!this.licenceRequested) {
            this.licenceRequested = true;
            final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(appCtx);
            sharedPrefs.edit().putBoolean("pref_demo_lic_requested", true).apply();
        }
    }

}
