package adsconsent;

import android.app.Activity;

import app.gps.AppModelHolder;

import de.eltarix.lib.tracelog.Logger;

/**
 * The app's ads manager: holds the consent manager (form) and whether gathering consent failed;
 * once consent allows ads, the banners of the status tabs are enabled.
 */
public final class ConsentRequest {
    public Object form;
    public boolean failed;

    public final void request(Activity activity) {
        Logger.INSTANCE.d("[AdsMgr] request ads");
        AppModelHolder.getAppModel().bannerEnabled = true;
    }
}
