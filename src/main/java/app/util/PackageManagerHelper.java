/*
 * Turns an app component on or off through the package manager and logs the outcome under a
 * prefixed tag. Failures are caught and logged at debug level rather than thrown, so callers get
 * no signal whether the change took effect.
 */
package app.util;

import android.content.ComponentName;
import android.content.Context;

import strings.Concat;
import work.WorkLogger;

public abstract class PackageManagerHelper {
    /**
     * Built once at class load by prefixing the class name through the work logger.
     */
    public static final String TAG = WorkLogger.tagWithPrefix("PackageManagerHelper");

    public static void setComponentEnabled(Context context, Class<?> cls, boolean enabled) {
        try {
            // 1 = COMPONENT_ENABLED_STATE_ENABLED, 2 = COMPONENT_ENABLED_STATE_DISABLED, 1 = DONT_KILL_APP
            context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, cls.getName()), enabled ? 1 : 2, 1);
            WorkLogger logger = WorkLogger.get();
            String tag = TAG;
            StringBuilder message = new StringBuilder();
            message.append(cls.getName());
            message.append(" ");
            message.append(enabled ? "enabled" : "disabled");
            logger.debug(tag, message.toString());
        } catch (Exception e) {
            WorkLogger logger = WorkLogger.get();
            String tag = TAG;
            logger.debug(tag, Concat.of(cls.getName(), " could not be ", enabled ? "enabled" : "disabled"), e);
        }
    }
}
