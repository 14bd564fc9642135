package app.splash;

import android.app.Activity;

import androidx.core.splashscreen.SplashScreen;

/**
 * Installs the AndroidX splash screen (core-splashscreen) on an activity before its layout is set;
 * the listener keeps the splash on screen while its condition holds.
 */
public class SplashScreenImpl {
    public final Activity activity;
    public SplashScreen splashScreen;

    public SplashScreenImpl(Activity activity) {
        this.activity = activity;
    }

    public void install() {
        splashScreen = SplashScreen.installSplashScreen(activity);
    }

    public void setListener(SplashScreen.KeepOnScreenCondition condition) {
        splashScreen.setKeepOnScreenCondition(condition);
    }
}
