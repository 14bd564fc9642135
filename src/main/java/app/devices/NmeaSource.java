package app.devices;

/**
 * Source of the simulation's NMEA data (SimuPrefsFragment): the file that comes with the app or
 * the user's own picked file.
 */
public enum NmeaSource {
    NmeaDefault,
    NmeaMyFile
}
