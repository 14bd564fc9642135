package app.gps;

/**
 * Result of starting a reader in MainSvc: Opened (running), Closed (could not open), Restart
 * (source changed), NotGranted (a permission is missing), Error, Unknown (no source).
 */
public enum GnssState {
    Opened,
    Closed,
    Restart,
    NotGranted,
    Error,
    Unknown
}
