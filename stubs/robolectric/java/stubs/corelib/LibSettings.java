// Stand-in for the maker's native core library (CoreLib-6.3.1): its start-up settings, in plain Java.
package stubs.corelib;

import de.eltarix.lib.core.LibInit;

/** The package the library was started for and the language of its texts. */
public final class LibSettings {
    private static String packageName;
    private static String language = "en";

    private LibSettings() { }

    /** Accepts only the names of LibInit.Packages. */
    public static synchronized boolean setPackage(String name) {
        for (LibInit.Packages p : LibInit.Packages.values()) {
            if (p.name().equals(name)) {
                packageName = name;
                return true;
            }
        }
        return false;
    }

    public static synchronized String getPackage() {
        return packageName;
    }

    public static synchronized void setLanguage(String lang) {
        language = lang;
    }

    public static synchronized String getLanguage() {
        return language;
    }
}
