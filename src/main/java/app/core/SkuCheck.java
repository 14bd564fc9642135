/*
 * A coroutine body that handles one purchased SKU. It maps the SKU identifier to a licence feature
 * and asks the app model to activate that feature with the purchase token. The SKU is acknowledged
 * through the billing manager only when activation returns no error. SKUs with no matching feature
 * are acknowledged at once. The result is the activation's RApiError, or null once the SKU has
 * been acknowledged.
 */
package app.core;

import de.eltarix.lib.core.lic.Licence;
import de.eltarix.lib.utils.rapi.RApiError;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.billing.BillingManager;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;
import app.billing2.SkuInfo;
import kotlinx.coroutines.CoroutineScope;

/**
 * Activates the licence feature of a purchased SKU and acknowledges the SKU on success.
 */
public final class SkuCheck extends SuspendLambda implements Function2<Object, Object, Object> {

    public final SkuInfo skuEntry;
    /**
     * Holds the billing manager that acknowledges SKUs.
     */
    public final BillingManager licence;
    public final PrefsViewModel owner;

    public SkuCheck(BillingManager billingManager, SkuInfo skuInfo, PrefsViewModel viewModel, Continuation $completion) {
        super(2, $completion);
        this.skuEntry = skuInfo;
        this.licence = billingManager;
        this.owner = viewModel;
    }

    @NotNull
    @Override
    public final Continuation create(@Nullable Object value, @NotNull Continuation<?> completion) {
        return new SkuCheck(this.licence, this.skuEntry, this.owner, completion);
    }

    @Override
    @Nullable
    public final Object invoke(Object firstParam, Object secondParam) {
        return ((SkuCheck) this.create((CoroutineScope) firstParam, (Continuation<?>) secondParam)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    @Nullable
    public final Object invokeSuspend(@NotNull Object msg) {
        RApiError rapiResult = null;
        SkuInfo skuInfo = this.skuEntry;
        String skuIdent = skuInfo.skuIdent;
        Licence.SkuFeature skuType = Licence.SkuFeature.None;
        // Compares the hash first and then the exact string, so a different identifier that shares
        // a hash still maps to None. The three known identifiers map to NMEABinary, TcpIpReader
        // and BLEBinary.
        int hash = skuIdent.hashCode();
        if (hash == -626684573) {
            if (skuIdent.equals("nmea_bin")) {
                skuType = Licence.SkuFeature.NMEABinary;
            }
        } else if (hash == -626667459) {
            if (skuIdent.equals("nmea_tcp")) {
                skuType = Licence.SkuFeature.TcpIpReader;
            }
        } else if (hash == 1534648165) {
            if (skuIdent.equals("ble_binary")) {
                skuType = Licence.SkuFeature.BLEBinary;
            }
        }
        // An unrecognised identifier is acknowledged without activation, and null is returned.
        if (Licence.SkuFeature.None == skuType) this.licence.acknowledgeSku(skuInfo);
        else {
            rapiResult = this.owner.appModel.requestPurchase(skuInfo.purchaseToken, skuIdent, skuType);
            // If activation returns an error, the SKU stays unacknowledged and the error goes back
            // to the caller.
            if (null == rapiResult) this.licence.acknowledgeSku(skuInfo);
        }
        return rapiResult;
    }

}
