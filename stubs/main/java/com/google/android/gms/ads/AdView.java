// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served at any version tried): the banner view.
// Ad services are not rebuilt, so it loads nothing, is never loading and shows nothing (it measures empty).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public final class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** There is no ad service to ask, so no ad comes. */
    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoading() {
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }
}
