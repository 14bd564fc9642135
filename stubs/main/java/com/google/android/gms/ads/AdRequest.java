// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served at any version tried): the request that
// AdView.loadAd takes. It carries nothing, as no ad service reads it.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
