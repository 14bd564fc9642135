package de.eltarix.gpsconnector.status.model;

/**
 * Placeholder for the decoder of the hidden string tables (short[] stringTable). By the owner's
 * rule the strings stay hidden: nothing is decoded and no plain text stands in their place, so
 * every call answers an empty string.
 */
final class HiddenStrings {
    private HiddenStrings() {
    }

    static String unscramble(short[] table, int offset, int length, int key) {
        return "";
    }
}
