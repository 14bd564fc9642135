package app.splash31;

import android.app.Activity;

import app.splash.SplashScreenImpl;

/**
 * The splash screen from API 31 on. The AndroidX library picks its platform implementation itself,
 * so this only marks the caller's choice.
 */
public final class SplashScreenImpl31 extends SplashScreenImpl {
    public SplashScreenImpl31(Activity activity) {
        super(activity);
    }
}
