package app.core;

/**
 * Time display format of the status page: hours, minutes and optionally seconds, 24 or 12 hours.
 */
public enum TimeFormat {
    HMS24,
    HM24,
    HM12,
    HMS12
}
