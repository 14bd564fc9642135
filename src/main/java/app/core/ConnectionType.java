package app.core;

/**
 * Input source of the NMEA data. The order matters: the ordinal indexes the seven name and
 * address slots of GpsSettings, and the status page checks ordinals 5 and 6 (BLE, TCP/IP).
 */
public enum ConnectionType {
    Unknown,
    OnBoardGPS,
    Simulation,
    DeviceUSB,
    BluetoothSPP,
    BluetoothLE,
    TcpIp
}
