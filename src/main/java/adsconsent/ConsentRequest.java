package adsconsent;

import android.app.Activity;

import app.gps.AppModelHolder;
import app.gps.LicenceModel;

import de.eltarix.lib.tracelog.Logger;

/**
 * The app's ads manager: holds the consent manager (form) and whether gathering consent failed;
 * once consent allows ads, the banners of the status tabs are enabled and the tabs are told to load
 * them (master-data update 3, the status tabs' ad trigger).
 */
public final class ConsentRequest {
    public Object form;
    public boolean failed;

    public final void request(Activity activity) {
        Logger.INSTANCE.d("[AdsMgr] request ads");
        LicenceModel model = AppModelHolder.getAppModel();
        model.bannerEnabled = true;
        model.fireMasterDataUpdate(3);
    }
}
