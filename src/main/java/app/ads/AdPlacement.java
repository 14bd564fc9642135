package app.ads;

/**
 * Where a banner ad is shown: the Tacho, Satellite and Terminal tabs.
 */
public enum AdPlacement {
    Main,
    Sats,
    Term
}
