package de.eltarix.lib.utils.metrics;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowMetrics;

/**
 * Provides device display information.
 */
public final class Display {
	public static final Display INSTANCE = new Display();
	private Display() {
	}

	/**
	 * Evaluates the aspect ratio using given activity context.
	 *
	 * @param activity activity context to evaluate the display metrics from.
	 *
	 * @return the aspect ratio using the context given
	 */
	public final float getAspectRatio(Activity activity) {
		Point size = getSize(activity);
		// The ratio is long side over short side, so it is at least 1 in either orientation. For
		// example, 1080x1920 gives 1920/1080 = 1.78, and 1920x1080 inverts to the same value.
		float aspectRatio = (float) size.y / size.x;
		if (aspectRatio < 1) {
			aspectRatio = 1f / aspectRatio;
		}
		return aspectRatio;
	}

	/**
	 * Evaluates the display size as (x,y) using given activity context.
	 *
	 * @param activity activity context to evaluate the display metrics from.
	 *
	 * @return the display size as point (x,y) wrt the context given
	 */
	public final Point getSize(Activity activity) {
		Point size = new Point();

		// WindowMetrics exists from API 30 on. The maximum metrics are the largest bounds the
		// window could take, not its current size in split screen.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			WindowMetrics windowMetrics = activity.getWindowManager().getMaximumWindowMetrics();
			Rect bounds = windowMetrics.getBounds();
			size.x = bounds.width();
			size.y = bounds.height();
		} else {
			// this approach to get screen dimensions is deprecated on newer versions, hence the above api check
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			size.x = dm.widthPixels;
			size.y = dm.heightPixels;
		}
		return size;
	}

	/**
	 * Evaluates whether we're on a large screen or not.
	 */
	public final boolean isLarge(Context actCtx) {
		// screenLayout packs several fields, and the mask keeps only the size bits. The size
		// constants rise from small to xlarge, so ">= LARGE" also accepts xlarge.
		int layoutSize = actCtx.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		if (layoutSize >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Evaluates whether we're on a tablet or not.
	 */
	public final boolean isTablet(Activity activity) {
		// Both conditions must hold: a near-square screen and a large size class. A 2048x1536
		// screen (1.33) passes the ratio check, but a 16:9 screen (1.78) never does, however large
		// it is.
		if (getAspectRatio(activity) <= 1.4f) {
			Context base = activity.getBaseContext();
			if (isLarge(base)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Evaluates whether we're on a xlarge screen or not.
	 */
	public final boolean isXLarge(Context actCtx) {
		int layoutSize = actCtx.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		return layoutSize >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

}
