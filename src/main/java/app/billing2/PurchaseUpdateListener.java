package app.billing2;

import F1.MutableRef;

import Y3.ListUtils;

import android.text.TextUtils;

import androidx.lifecycle.T_2;

import app.billing.BillingManager;
import app.core.ActivatePurchaseCoroutine;
import app.core.PrefsViewModel;
import app.gps.LicenceModel;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.internal.ads.m7;

import de.eltarix.lib.mvvm.model.TabActivityViewModel;
import de.eltarix.lib.tracelog.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import l0.BaseViewModel;

import o0.Strings;

import s4.CoroutineRunner;

/**
 * One class for several billing callbacks. type chooses the behaviour: in onSkuDetails, 0 means
 * subscriptions and anything else ad-free. In onPurchasesQueried, 1 means in-app and anything else
 * subs.
 */
public final class PurchaseUpdateListener implements X0.m_2 {

  public final int type;
  public final BillingManager owner;

  public PurchaseUpdateListener(BillingManager owner, int type) {
    this.type = type;
    this.owner = owner;
  }

  @Override
  public void a(X0.h p1, List p2) {
    BillingManager owner = this.owner;
    k4.i_2.e(owner, "this$0");
    k4.i_2.e(p1, "result");
    int resp = p1.a;
    // Purchases are handled only on response code 0 with a non-null list.
    if (resp == 0 && p2 != null) {
    Iterator items = p2.iterator();
    while(items.hasNext()) {
      Purchase purchase  = (Purchase) items.next();
      String purchasedId = purchase.c.optString("orderId");
      if (TextUtils.isEmpty(purchasedId)) {
        purchasedId = null;
      }
      Logger.INSTANCE.d(Strings.prefixed("Purchased: ", purchasedId));
      String skuIdent = (String) ListUtils.firstOrNull(purchase.a());
      // A purchase without a first product id is skipped.
      if (skuIdent == null) {
        continue;
      }

      // Skips purchases whose state field is 4. A missing field defaults to 1 and is processed.
      if (purchase.c.optInt("purchaseState", 1) != 4) {
        WeakReference<GnssBaseActivity> ref = (WeakReference<GnssBaseActivity>) owner.builderOrRef;
        GnssBaseActivity activity = null;
        TabActivityViewModel tabActivityVm;
        // The activity is held weakly. If it is gone, or its view model is not a PrefsViewModel,
        // nothing is activated.
        if (ref != null && (activity = ref.get()) != null) {
          tabActivityVm = activity.getTabActivityViewModel();
        } else {
          tabActivityVm = null;
        }

        PrefsViewModel vm = null;
        if (tabActivityVm instanceof PrefsViewModel) {
          vm = (PrefsViewModel) tabActivityVm;
        }
        if (vm != null) {
          String orderId = purchase.c.optString("orderId");
          String oid = TextUtils.isEmpty(orderId) ? null : orderId;
          // An empty order id falls back to the product id.
          if (oid == null) oid = skuIdent;
          // Reads "token", then falls back to "purchaseToken".
          String token = purchase.c.optString("token", purchase.c.optString("purchaseToken"));
          k4.i_2.d(token, "getPurchaseToken(...)");
          SkuInfo purchaseInfo = new SkuInfo(skuIdent, oid, token);
          CoroutineRunner.launch(T_2.g(vm), null, new ActivatePurchaseCoroutine(owner, purchaseInfo, vm, null), 3);
        }
      }
    }
    }
  }

  public void onSkuDetails(X0.h result, ArrayList list) {
    switch (type) {
      case 0: {
        BillingManager owner = this.owner;
        k4.i_2.e(owner, "this$0");
        k4.i_2.e(result, "result");
        int rc = result.a;
        Logger.INSTANCE.d(Strings.formatCounts(rc, list.size(), "[SkuSubs] ", "  list.size="));
        if (rc == 0) {
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
          PurchaseListener itemRef = (PurchaseListener) iterator.next();
            Logger.INSTANCE.v(String.valueOf(itemRef));
          k4.i_2.b(itemRef);
          LicenceModel model = (LicenceModel) owner.extras;
          ArrayList sublist = model.skus;
          // Entries are appended to model.skus on every call, with no duplicate check.
          sublist.add(itemRef);
        }
        } else {
          Logger.INSTANCE.e(Strings.formatError("SkuSubs error: ", rc, " [FEATURE_NOT_SUPPORTED=-2]"));
        }

        // Runs whatever the response code.
        owner.checkAdFree();
        break;
      }
      default: {
        BillingManager owner = this.owner;
        k4.i_2.e(owner, "this$0");
        k4.i_2.e(result, "result");
        int rc = result.a;
        Logger.INSTANCE.d(Strings.formatCounts(rc, list.size(), "[SkuAdFree] ", "  list.size="));
        if (rc == 0) {
          Iterator iterator = list.iterator();
          while (iterator.hasNext()) {
            PurchaseListener listItem = (PurchaseListener) iterator.next();
            Logger.INSTANCE.v(String.valueOf(listItem));
            k4.i_2.b(listItem);
            LicenceModel state = (LicenceModel) owner.extras;
            ArrayList dataList = state.skus;
            dataList.add(listItem);
          }
        } else {
          Logger.INSTANCE.e(Strings.formatError("SkuAdFree error: ", rc, " [FEATURE_NOT_SUPPORTED=-2]"));
        }

        // Closes the manager whatever the response code.
        owner.close();
        break;
      }
    }
  }

  public void onPurchasesQueried(X0.h result, List list) {
    switch (type) {
      case 1: {
        BillingManager owner = this.owner;
        k4.i_2.e(owner, "this$0");
        k4.i_2.e(result, "result");
        k4.i_2.e(list, "list");
        int rc = result.a;
        Logger.INSTANCE.d(Strings.formatCounts(rc, list.size(), "Has InApp: rc=", " cnt="));
        if (rc == 0) {
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
          Purchase purchase = (Purchase) iterator.next();
          k4.i_2.b(purchase);
          owner.handlePurchase(purchase);
        }
        } else {
          Logger.INSTANCE.e(m7.l(rc, "QueryAdFree error: "));
        }

        // Queries subscriptions next, even after an in-app error. The chain stops if the billing
        // client is null.
        X0.p_2 params = new X0.p_2();
        params.q = "subs";
        X0.d_2 client = (X0.d_2) owner.billingClient;
        if (client != null) {
          PurchaseUpdateListener cb = new PurchaseUpdateListener(owner, 4);
          client.f(new MutableRef(params), cb);
        }

        break;
      }
      default: {
        BillingManager owner = this.owner;
        k4.i_2.e(owner, "this$0");
        k4.i_2.e(result, "result");
        k4.i_2.e(list, "list");
        int rc = result.a;
        Logger.INSTANCE.d(Strings.formatCounts(rc, list.size(), "Has Subs: rc=", " cnt="));
        if (rc == 0) {
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
          Purchase purchase = (Purchase) iterator.next();
          k4.i_2.b(purchase);
          owner.handlePurchase(purchase);
        }
        } else {
          Logger.INSTANCE.e(m7.l(rc, "QuerySubs error: "));
        }

        BaseViewModel vm = owner.getViewModel();
        if (vm != null) {
        // The await step runs only while a view model exists.
        CoroutineRunner.launch(vm, null, new AwaitAsyncCallsCoroutine(owner, null), 3);
        }
        break;
      }
    }
  }
}
