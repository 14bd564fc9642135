package app.gpsstatus;

/**
 * Pages of the status screen. StatusActivity.showTabPage relies on the order: ordinal 0 Tacho,
 * 1 Satellite, 2 Terminal.
 */
public enum TabType {
    Tacho,
    Satellite,
    Terminal
}
