/*
 * Runs when the demo-licence check started by LicenceInitTask finishes and receives the timeout
 * flag as a Boolean; it can switch the shared LicenceModel to ad-free and always triggers a
 * master-data update.
 */
package app.gps;

import de.eltarix.lib.core.lic.Licence;
import de.eltarix.lib.tracelog.Logger;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class LicenceCheckCallback extends Lambda implements Function1 {
    public final LicenceModel model;

    public LicenceCheckCallback(LicenceModel model) {
        super(1);
        this.model = model;
    }

    @Override
    public final Object invoke(Object obj) {
        boolean timeout = ((Boolean) obj).booleanValue();
        Logger.INSTANCE.d("licence check is completed: timeout=" + timeout);
        LicenceModel model = this.model;
        // Only a change from not ad-free to ad-free, with a licence covering any feature, touches
        // the flag and posts to adFreeLive.
        if (!model.adFree && model.isFullOrSku(Licence.SkuFeature.Anything)) {
            model.adFree = true;
            model.adFreeLive.postValue(Boolean.FALSE);
        }
        model.fireMasterDataUpdate(1);
        return Unit.INSTANCE;
    }
}
