/*
 * Maps the short codes stored in preferences to ConnectionType and ChipVendor values, which
 * GpsSettings.load then uses.
 */
package app.core;

import androidx.annotation.NonNull;

public abstract class SettingsParsers {

    /**
     * Matches codes exactly and case-sensitively. For example, "TCPIP", an empty string or any
     * code not listed gives ConnectionType.Unknown.
     */
    static public ConnectionType parseConnectionType(@NonNull String shortName) {
        ConnectionType type = ConnectionType.Unknown;
        switch (shortName) {
            case "btle":
                type = ConnectionType.BluetoothLE;
                break;
            case "blue":
                type = ConnectionType.BluetoothSPP;
                break;
            case "igps":
                type = ConnectionType.OnBoardGPS;
                break;
            case "usbd":
                type = ConnectionType.DeviceUSB;
                break;
            case "simu":
                type = ConnectionType.Simulation;
                break;
            case "tcpip":
                type = ConnectionType.TcpIp;
                break;
        }
        return type;
    }

    /**
     * Unknown codes, including the empty string, give ChipVendor.Unknown, and describeSource then
     * leaves out the baud rate.
     */
    static public ChipVendor parseChipVendor(@NonNull String key) {
        switch (key) {
            case "genx":
                return ChipVendor.Generic;
            case "ftdi":
                return ChipVendor.FTDI;
            case "mtek":
                return ChipVendor.Mediatek;
            case "prol":
                return ChipVendor.Prolific;
            case "slab":
                return ChipVendor.SiliconLabs;
            case "stmi":
                return ChipVendor.STMicro;
            case "ublx":
                return ChipVendor.UBlox;
        }
        return ChipVendor.Unknown;
    }

}
