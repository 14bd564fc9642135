/*
 * Checks that an ad_free purchase record, once the in-app billing check has run over the manager's
 * purchase list, sets the shared app model to ad-free with ads requested while leaving every paid
 * feature locked.
 */
package app.billing2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.billing.BillingManager;
import app.gps.AppModelHolder;
import app.gps.LicenceModel;

import de.eltarix.lib.core.lic.Licence;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckAllIabTest {

    @Test
    public void adFreePurchaseTurnsAdsOffWithoutUnlockingFeatures() throws Exception {
        BillingManager manager = new BillingManager();
        // The purchase record goes into the manager's data list before the check runs, because the
        // check reads purchases from there.
        manager.data.add(new SkuInfo("ad_free", "GPA.2", "token-2"));

        // runBlocking runs the Kotlin suspend function to the end from Java, with the lambda's
        // continuation as its last argument, so the assertions see the finished check.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> CheckAllIabCoroutineKt.checkAllIab(manager, cont));

        LicenceModel model = AppModelHolder.getAppModel();
        assertTrue(model.adFree);
        assertTrue(model.adsRequested);
        assertFalse(model.isFullOrSku(Licence.SkuFeature.Anything));
    }
}
