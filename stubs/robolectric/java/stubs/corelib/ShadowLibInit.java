// Stand-in for the maker's native core library (CoreLib-6.3.1): LibInit's natives.
package stubs.corelib;

import de.eltarix.lib.core.LibInit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Loading is a no-op under instrumentation; the package and the language are kept. */
@Implements(value = LibInit.class, isInAndroidSdk = false)
public class ShadowLibInit {

    @Implementation
    protected boolean jniSetPackage(String pkgName) {
        return LibSettings.setPackage(pkgName);
    }

    @Implementation
    protected void jniSetLanguage(String lang) {
        LibSettings.setLanguage(lang);
    }
}
