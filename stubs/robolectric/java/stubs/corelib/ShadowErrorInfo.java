// Stand-in for the maker's native core library (CoreLib-6.3.1): ErrorInfo's native error texts.
package stubs.corelib;

import de.eltarix.lib.core.errors.ErrorInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** The text of an EC_* code: its name in words, in German or English. */
@Implements(value = ErrorInfo.class, isInAndroidSdk = false)
public class ShadowErrorInfo {

    @Implementation
    protected String jniGetCoreErrorText(String languageCode, int errorCode, String param) {
        String name = null;
        for (Field f : ErrorInfo.class.getFields()) {
            try {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == int.class && f.getName().startsWith("EC_")
                        && f.getInt(null) == errorCode) {
                    name = f.getName().substring(3).replace('_', ' ');
                    break;
                }
            } catch (IllegalAccessException ignored) {
            }
        }
        boolean de = "de".equalsIgnoreCase(languageCode);
        String text = (de ? "Fehler " : "Error ") + String.format("0x%08X", errorCode) + (name != null ? ": " + name : "");
        return (param != null && !param.isEmpty()) ? text + " (" + param + ")" : text;
    }
}
