package app.billing2;

import app.billing.BillingManager;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.internal.ads.m7;

import de.eltarix.lib.tracelog.Logger;

import java.util.ArrayList;

import l0.BaseViewModel;

import s4.CoroutineRunner;

import X0.AcknowledgeListener;

/**
 * Every path decrements owner.callCount exactly once. The success branch returns after its own
 * decrement.
 */
public final class AckPurchaseCallback implements AcknowledgeListener {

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
  public final void onAcknowledged(X0.h result) {
    Logger.INSTANCE.v(m7.l(result.a, "AsyncRequest: ack="));
    int resp = result.a;

    SkuInfo sku = this.sku;
    BillingManager owner = this.owner;
    // Codes -1, 2 and 6 are retried through PurchaseRetryCoroutine while attempt is below 3, and
    // only if a view model exists.
    if (resp == -1 || resp == 2 || resp == 6) {
      String debug = result.b;
      int attempt = this.attempt;
      Logger.INSTANCE.e("[AckPurchase] rc=" + resp + " dbg=" + debug + " retry=" + attempt);
      if (attempt < 3) {
        Purchase p = this.purchase;
        BaseViewModel vm = owner.getViewModel();
        if (vm != null) {
        CoroutineRunner.launch(vm, null, new PurchaseRetryCoroutine(owner, p, sku, attempt, null), 3);
        }
      }
    } else if (resp == 0) {
      Logger.INSTANCE.d(sku.skuIdent +  " is acknowledged");
      ((ArrayList) owner.acknowledgedSkus).add(sku);

      owner.callCount--;
      return;
    } else {
      String debug = result.b;
      Logger.INSTANCE.e("[AckPurchase] rc.panic=" + resp + " dbg=" + debug);
    }

    owner.callCount--;
  }
}
