/*
 * Static helpers that read the top-left and top-right rounded corners from WindowInsets; the
 * class-level API requirement keeps callers behind an Android 12 check.
 */
package de.eltarix.lib.core.mock;

import android.os.Build;
import android.view.RoundedCorner;
import android.view.WindowInsets;

import androidx.annotation.RequiresApi;

/** Just a wrapper for @RequiresApi(Build.VERSION_CODES.S). */
@RequiresApi(Build.VERSION_CODES.S)
public abstract class WindowCorners {
    /**
     * Returns null when the display has no rounded corner at that position.
     */
    public static RoundedCorner getTopLeftCorner(WindowInsets wi) { return wi.getRoundedCorner(RoundedCorner.POSITION_TOP_LEFT); }
    public static RoundedCorner getTopRightCorner(WindowInsets wi) { return wi.getRoundedCorner(RoundedCorner.POSITION_TOP_RIGHT); }
}
