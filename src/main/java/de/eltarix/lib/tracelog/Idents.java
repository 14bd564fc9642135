/*
 * Builds two device description strings. getMachineId() joins a part taken from the Android ID
 * with a part made from hash codes of the manufacturer, model and hardware names, and uppercases
 * the result. Each missing value falls back to a fixed text. When all fallbacks are used together,
 * it returns empty. getOpSystem() joins system properties and Build values into one '#'-separated
 * line.
 */
package de.eltarix.lib.tracelog;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;

import java.util.Locale;

/**
 * Machine ID support
 *
 */
public final class Idents {

    /**
     * Singleton instance
     */
    public static final Idents INSTANCE = new Idents();

    /**
     * Disallow instances
     */
    private Idents() {
    }

    /**
     * Return a unique machine ID or empty
     *
     * @param crv Content resolver to be used
     * @return The Machine ID based on the OS instance or empty
     */
    @SuppressLint("HardwareIds")
    public String getMachineId(@NonNull final ContentResolver crv) {
        // This default prefix is kept when no Android ID is read.
        @SuppressLint("HardwareIds")
        @SuppressWarnings("SpellCheckingInspection")
        String deviceId = "12345678-BAADBEEF-";
        String macIdText;
        try {
            final String androidId = Settings.Secure.getString(crv, Settings.Secure.ANDROID_ID);
            if (null != androidId) {
                Logger.INSTANCE.v("AndroidId: %s", androidId);
                String adid = androidId;
                // Short IDs are padded with '9' to 16 chars, so a made-up "abcdef1234" becomes
                // "abcdef12-34999999-"; longer IDs are not cut, because substring(8) keeps the
                // rest.
                if (adid.length() < 16) {
                    final StringBuilder pad = new StringBuilder(adid);
                    while (pad.length() < 16) pad.append('9');
                    adid = pad.toString();
                }
                deviceId = adid.substring(0, 8) + '-' + adid.substring(8) + '-';
            }
            // An unknown or empty manufacturer or model is replaced by a fixed text before
            // hashing.
            final String manufacturer = (!Build.MANUFACTURER.equals(Build.UNKNOWN))
                    ? ((0 == Build.MANUFACTURER.length()) ? "BEEF" : Build.MANUFACTURER) : "BEEF";
            final String moduleName = (!Build.MODEL.equals(Build.UNKNOWN))
                    ? ((0 == Build.MODEL.length()) ? "BAAD" : Build.MODEL) : "BAAD";
            final String productName = manufacturer + moduleName;
            // toHexString of a negative hash already has 8 digits; a short one is padded, so
            // 0x1a2b gives "1a2bCCCC", uppercased at the end.
            final StringBuilder macId = new StringBuilder(Integer.toHexString(productName.hashCode()));
            while (macId.length() < 8) macId.append('C');
            macId.append('-');

            if ((Build.HARDWARE.equals("unknown")) || (Build.HARDWARE.length() == 0)) {
                macId.append("87654321");
            } else {
                // Same 8-char padding as above, but with 'D'.
                final StringBuilder hardware = new StringBuilder(Integer.toHexString(Build.HARDWARE.hashCode()));
                while (hardware.length() < 8) hardware.append('D');
                macId.append(hardware);
            }
            macIdText = macId.toString();
        } catch (Exception anyPrb) {
            Logger.INSTANCE.ex(anyPrb);
            // The fixed fallback replaces the whole hardware part, even when only a later step
            // failed.
            macIdText = "BEEFBAAD-87654321";
        }
        String result = (deviceId + macIdText).toUpperCase(Locale.ROOT);
        // Matches only when the default prefix was kept and the catch fallback was used, meaning
        // nothing device-specific was read; callers then get "".
        if ("12345678-BAADBEEF-BEEFBAAD-87654321".equals(result)) {
            Logger.INSTANCE.e("Invalid Machine ID");
            result = "";
        } else {
            Logger.INSTANCE.v("Machine ID: %s", result);
        }
        return result;
    }

    /**
     * Return the operating system ID
     *
     * @return The system ID based on the OS instance
     */
    public String getOpSystem() {
        // Each null property has a fixed fallback; the parts are joined as name, arch, version,
        // model and release, each followed by '#'.
        final String os = System.getProperty("os.name");
        final String osName = (null != os) ? os : "ANDROID";
        final String osVer = System.getProperty("os.version");
        final String aVer = (null != osVer) ? osVer : "OS";
        final String arch = System.getProperty("os.arch");
        final String aArch = (null != arch) ? arch : "ARM";
        final String android = "Android-Ver ";
        return osName + '#' + aArch + '#' + aVer + '#' + Build.MODEL + '#' + android + Build.VERSION.RELEASE + '#';
    }
}
