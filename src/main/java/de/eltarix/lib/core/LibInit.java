/*
 * Starts the native core library for one of the Packages values. It loads the library, routes
 * logging into the native logger at verbose level and registers the package name natively. Only if
 * that registration succeeds does it pick a language from the device country, lower logging to
 * Error and pass the language to native code. On failure it returns false, leaving the library
 * loaded and verbose logging in place.
 */
package de.eltarix.lib.core;

import kotlin.enums.EnumEntriesKt;

import kotlin.enums.EnumEntries;

import de.eltarix.lib.shared.jni.JniLogger;
import de.eltarix.lib.tracelog.Logger;
import de.eltarix.lib.tracelog.TraceLog;

import java.util.Locale;


public final class LibInit {

    public static final LibInit INSTANCE = new LibInit();

    public enum Packages {
        GPSConnector, PPMCommander, PPMConnector, InternalTest;

        /**
         * Built once from values(), so getEntries hands out the same Kotlin entries list on every
         * call.
         */
        private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

        public static EnumEntries getEntries() {
            return ENTRIES;
        }
    }

    private LibInit() { }

    private native void jniSetLanguage(String lang);
    private native boolean jniSetPackage(String pkgName);


    public boolean initialize(Packages pkgIdent) {
        System.loadLibrary("CoreLib-6.3.1");

        Logger logInstance = Logger.INSTANCE;
        logInstance.useNativeLogger(new JniLogger(), TraceLog.LogLevel.Verbose);

        if (jniSetPackage(pkgIdent.toString())) {
            String lang;
            // Upper-casing with the root locale makes the match independent of the device locale.
            // For example "ch" becomes "CH" and maps to "de", while an empty country falls through
            // to "en".
            String country = Locale.getDefault().getCountry().toUpperCase(Locale.ROOT);

            // map the device country to a supported language, fallback is english
            switch (country) {
                case "AT", "DE", "CH", "LI" -> lang = "de";
                case "ES" -> lang = "es";
                case "FR" -> lang = "fr";
                case "IT" -> lang = "it";
                default -> lang = "en";
            }

            logInstance.d("country: " + lang);

            // Verbose logging therefore covers only the setup up to here; later messages below
            // Error are filtered.
            logInstance.setLogLevel(TraceLog.LogLevel.Error);

            jniSetLanguage(lang);

            return true;
        }

        return false;
    }

}
