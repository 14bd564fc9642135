/*
 * Coroutine body that validates a purchased SKU before purchase processing continues. The
 * "ad_free" identifier skips validation. Other identifiers are mapped to a Licence.SkuFeature, and
 * only the three recognised ones go on to a server request through the owner's LicenceModel. An
 * unknown SKU, a request error, or a feature that is still inactive afterwards is logged and ends
 * the run. Otherwise purchaseProcess is launched on the owner's view-model scope with the same
 * purchase and SkuInfo.
 */
package app.billing2;

import app.billing.BillingManager;
import app.gps.LicenceModel;
import com.android.billingclient.api.Purchase;

import de.eltarix.lib.core.lic.Licence;
import de.eltarix.lib.tracelog.Logger;
import de.eltarix.lib.utils.rapi.RApiError;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

public final class LicenceCheckCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

  public final SkuInfo purchaseInfo;
  public final BillingManager owner;
  public final Purchase purchase;

  public LicenceCheckCoroutine(BillingManager owner, SkuInfo purchaseInfo, Continuation completion, Purchase purchase) {
    // Arity 2 matches the (scope, continuation) shape of the Function2 this lambda implements.
    super(2, completion);
    this.purchaseInfo = purchaseInfo;
    this.owner = owner;
    this.purchase = purchase;
  }

  @Override
  public final Continuation create(Object value, Continuation completion) {
    BillingManager owner = this.owner;
    Purchase purchase = this.purchase;
    return new LicenceCheckCoroutine(owner, purchaseInfo, completion, purchase);
  }

  @Override
  public final Object invoke(Object value, Object completion) {
    // Each call builds a fresh copy and runs its body once. The body contains no suspending calls,
    // so invoke always returns Unit.
    LicenceCheckCoroutine cont = (LicenceCheckCoroutine) create((CoroutineScope) value, (Continuation) completion);
    cont.invokeSuspend(Unit.INSTANCE);
    return Unit.INSTANCE;
  }

  @Override
  public final Object invokeSuspend(Object p1) {
    // A failure result passed on resume is rethrown before any work is done.
    ResultKt.throwOnFailure(p1);
    SkuInfo purchaseInfo = this.purchaseInfo;
    boolean isAdFree = purchaseInfo.skuIdent.equals("ad_free");
    BillingManager owner = this.owner;
    if (!isAdFree) {
      Licence.SkuFeature licFeature;
      String skuIdentRef = purchaseInfo.skuIdent;
      int skuHash = skuIdentRef.hashCode();
      // The hash comparisons only narrow the candidates, and equals confirms the match, so a
      // colliding string still ends in None. For example, "nmea_tcp" yields TcpIpReader, while any
      // unlisted identifier yields None.
      if (skuHash != -626684573) {
        if (skuHash != -626667459) {
          if (skuHash == 1534648165 && skuIdentRef.equals("ble_binary")) {
            licFeature = Licence.SkuFeature.BLEBinary;
          } else {
            licFeature = Licence.SkuFeature.None;
          }
        } else if (skuIdentRef.equals("nmea_tcp")) {
          licFeature = Licence.SkuFeature.TcpIpReader;
        } else {
          licFeature = Licence.SkuFeature.None;
        }
      } else if (skuIdentRef.equals("nmea_bin")) {
        licFeature = Licence.SkuFeature.NMEABinary;
      } else {
        licFeature = Licence.SkuFeature.None;
      }
      if (licFeature != Licence.SkuFeature.None) {
        Logger.INSTANCE.d("Check licence on server: " + purchaseInfo.skuIdent + "|" + licFeature);
        // owner.extras is cast to LicenceModel. A non-null RApiError from the request aborts the
        // run, and null goes on to verify the feature.
        LicenceModel model = (LicenceModel) owner.extras;
        RApiError err = model.requestPurchase(purchaseInfo.purchaseToken, purchaseInfo.skuIdent, licFeature);
        if (err != null) {
          Logger.INSTANCE.e("AsyncRequest: " + err);
          return Unit.INSTANCE;
        } else {
          // The model is read again and asked whether the feature is now active, so a request that
          // returns no error but leaves the feature off still aborts.
          model = (LicenceModel) owner.extras;
          if (!model.isSkuMode(licFeature)) {
            Logger.INSTANCE.e("AsyncRequest: Feature could not be activated");
            return Unit.INSTANCE;
          }
        }
      } else {
        Logger.INSTANCE.e("[AsyncRequest] Invalid subscription: " + purchaseInfo.skuIdent);
        return Unit.INSTANCE;
      }
    }

    // This point is reached only for "ad_free" or a verified feature. Without a view-model scope,
    // nothing further is launched.
    Purchase purchase = this.purchase;
    CoroutineScope vmm = owner.getViewModel();
    if (vmm != null) {
    BuildersKt.launch(vmm, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
            (scope, cont) -> PurchaseProcessCoroutineKt.purchaseProcess(owner, purchase, purchaseInfo, cont));
    }

    return Unit.INSTANCE;
  }
}
