/*
 * Base application that registers itself for activity lifecycle callbacks in onCreate and
 * initialises the MasterModel singleton with the application context. It counts activities that
 * are started and not yet stopped. When that count goes from 0 to 1 it calls onStartFirstActivity,
 * and when it drops to 0 it calls onStopLastActivity; subclasses can override both hooks. It also
 * offers a helper that copies a bundled asset into a directory.
 */
package de.eltarix.lib.base.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import de.eltarix.lib.mvvm.model.MasterModel;
import de.eltarix.lib.tracelog.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import kotlin.jvm.internal.Reflection;

public abstract class BaseApplication extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Number of activities started and not yet stopped. It goes up in onActivityStarted and down,
     * never below 0, in onActivityStopped.
     */
    private int m_ActCount;

    public BaseApplication() {
    }

    // Copies an asset into destPath; returns null if the file exists and may not be overwritten or on error.
    public final File extractAssetsFile(File destPath, String fileName, boolean overwrite) {
        try {
            File target = new File(destPath, fileName);
            // Opening the asset checks that it exists before the target is touched, so a missing
            // asset ends in the catch with null and no empty file is created.
            this.getAssets().open(fileName).close();
            // Without overwrite, createNewFile both checks for and creates the target; false means
            // it already exists. With overwrite, FileOutputStream truncates any existing file.
            if (!overwrite && !target.createNewFile()) {
                return null;
            } else {
                Logger.INSTANCE.d("copy from assets: " + fileName);
                // The asset is copied in 1024-byte chunks, e.g. a 2500-byte asset is read as 1024,
                // 1024 and 452 bytes, then -1 ends the loop.
                byte[] buffer = new byte[1024];
                // Both streams are closed even if a read or write throws; the exception then
                // reaches the outer catch and the method returns null.
                try (FileOutputStream fostream = new FileOutputStream(target.getAbsolutePath());
                     InputStream instream = this.getAssets().open(fileName)) {
                    int bytecount;
                    while((bytecount = instream.read(buffer)) != -1) {
                        fostream.write(buffer, 0, bytecount);
                    }

                    fostream.flush();
                }

                return target;
            }
        } catch (Exception e) {
            Logger.INSTANCE.ex(e);
            return null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Logger.INSTANCE.d(String.valueOf(Reflection.getOrCreateKotlinClass(activity.getClass()).getSimpleName()));
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger.INSTANCE.d(String.valueOf(Reflection.getOrCreateKotlinClass(activity.getClass()).getSimpleName()));
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logger.INSTANCE.d(String.valueOf(Reflection.getOrCreateKotlinClass(activity.getClass()).getSimpleName()));
    }

    @Override
    public void onActivityPreDestroyed(Activity activity) {
        Logger.INSTANCE.d(Reflection.getOrCreateKotlinClass(activity.getClass()).getSimpleName() + ": count=" + m_ActCount);
        // A count of 0 here means no activity is started, so destroying this one is reported with
        // destroy=true. The hook can then fire again after onActivityStopped already reported it
        // with false.
        if (m_ActCount == 0) {
            onStopLastActivity(activity, true);
        }

    }

    @Override
    public void onActivityResumed(Activity activity) {
        Logger.INSTANCE.d(String.valueOf(Reflection.getOrCreateKotlinClass(activity.getClass()).getSimpleName()));
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Logger.INSTANCE.d(Reflection.getOrCreateKotlinClass(activity.getClass()).getSimpleName() + ": count=" + m_ActCount);
        // Same zero check as on pre-destroy, so the hook can also fire on a state save.
        if (m_ActCount == 0) {
            onStopLastActivity(activity, true);
        }

    }

    @Override
    public void onActivityStarted(Activity activity) {
        Logger.INSTANCE.d(Reflection.getOrCreateKotlinClass(activity.getClass()).getSimpleName() + ": count=" + m_ActCount + "[++]");
        // The count is raised before the comparison, so 0 to 1 fires onStartFirstActivity and 1 to
        // 2 does not.
        ++m_ActCount;
        if (1 == m_ActCount) {
            onStartFirstActivity(activity);
        }

    }

    @Override
    public void onActivityStopped(Activity activity) {
        Logger logger = Logger.INSTANCE;
        StringBuilder message = (new StringBuilder()).append(Reflection.getOrCreateKotlinClass(activity.getClass()).getSimpleName()).append(": count=");
        message = message.append(m_ActCount).append("[--]");
        logger.d(message.toString());
        // An unmatched stop cannot push the count below 0.
        if (m_ActCount > 0) {
            --m_ActCount;
        }

        // Fires with destroy=false both when the last stop brings the count to 0 and when the
        // count was already 0.
        if (m_ActCount == 0) {
            onStopLastActivity(activity, false);
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registering first means the callbacks also see the app's first activity.
        this.registerActivityLifecycleCallbacks(this);

        // A failure in the model init is only logged, and application start goes on.
        try {
            MasterModel masterModel = MasterModel.SingletonMM.getMasterModel();
            Context applicationContext = this.getApplicationContext();
            masterModel.init(applicationContext);
        } catch (Exception e) {
            Logger.INSTANCE.e(e, "mvvm-init");
        }

    }

    public void onStartFirstActivity(Activity activity) {
        Logger logger = Logger.INSTANCE;
        logger.d("Start first activity: " + Reflection.getOrCreateKotlinClass(activity.getClass()).getSimpleName());
    }

    /**
     * checked is true when called from pre-destroy or state save, and false when called from a
     * stop.
     */
    public void onStopLastActivity(Activity activity, boolean checked) {
        Logger logger = Logger.INSTANCE;
        StringBuilder message = (new StringBuilder()).append("Stop last activity: ");
        message = message.append(Reflection.getOrCreateKotlinClass(activity.getClass()).getSimpleName()).append("  destroy=");
        logger.d(message.append(checked).toString());
    }
}
