/*
 * Handles the billing client's answer to an acknowledge request for one purchase. Response codes
 * -1, 2 and 6 are treated as retryable: while attempt is below 3, purchaseRetry is launched on the
 * owner's view-model scope with the same purchase, SKU and attempt. Code 0 adds the SKU to
 * owner.data, and any other code is only logged. Every path decrements owner.callCount exactly
 * once.
 */
package app.billing2;

import app.billing.BillingManager;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import de.eltarix.lib.tracelog.Logger;

import java.util.ArrayList;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

public final class AckPurchaseCallback implements AcknowledgePurchaseResponseListener {

  public final Purchase purchase;
  public final BillingManager owner;
  public final int attempt;
  public final SkuInfo sku;

  public AckPurchaseCallback(SkuInfo sku, BillingManager owner, int attempt, Purchase purchase) {
    this.sku = sku;
    this.owner = owner;
    this.attempt = attempt;
    this.purchase = purchase;
  }

  @Override
  public final void onAcknowledgePurchaseResponse(BillingResult result) {
    Logger.INSTANCE.v("AsyncRequest: ack=" + result.getResponseCode());
    int resp = result.getResponseCode();

    SkuInfo sku = this.sku;
    BillingManager owner = this.owner;
    if (resp == -1 || resp == 2 || resp == 6) {
      String debug = result.getDebugMessage();
      int attempt = this.attempt;
      Logger.INSTANCE.e("[AckPurchase] rc=" + resp + " dbg=" + debug + " retry=" + attempt);
      // Retries stop at attempt 3. For example, attempt 3 with code 2 only logs and then
      // decrements. With a null view-model scope, no retry is launched either.
      if (attempt < 3) {
        Purchase p = this.purchase;
        CoroutineScope vm = owner.getViewModel();
        if (vm != null) {
        BuildersKt.launch(vm, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, cont) -> PurchaseRetryCoroutineKt.purchaseRetry(owner, p, sku, attempt, cont));
        }
      }
    } else if (resp == 0) {
      Logger.INSTANCE.d(sku.skuIdent +  " is acknowledged");
      owner.data.add(sku);

      // Returning here stops the shared decrement at the end of the method from running a second
      // time for a success.
      owner.callCount--;
      return;
    } else {
      String debug = result.getDebugMessage();
      Logger.INSTANCE.e("[AckPurchase] rc.panic=" + resp + " dbg=" + debug);
    }

    owner.callCount--;
  }
}
