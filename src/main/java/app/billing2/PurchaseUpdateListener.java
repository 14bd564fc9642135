/*
 * Implements three billing-client callbacks in one class, with type selecting the branch in the
 * two query callbacks. A purchase update starts activation of each non-pending purchase through
 * the activity's PrefsViewModel. Product-detail responses append their results to the LicenceModel
 * skus list, after which type 0 calls checkAdFree and other types call close. Purchase queries
 * chain together: type 1 handles in-app purchases and then queries subscriptions with a new
 * instance of type 4. That instance's default branch handles the subscriptions and finally
 * launches awaitAsyncCalls.
 */
package app.billing2;

import androidx.lifecycle.LifecycleOwnerKt;

import app.billing.BillingManager;
import app.core.ActivatePurchaseCoroutineKt;
import app.core.PrefsViewModel;
import app.gps.LicenceModel;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

import de.eltarix.lib.mvvm.model.TabActivityViewModel;
import de.eltarix.lib.tracelog.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

public final class PurchaseUpdateListener implements PurchasesUpdatedListener,
        ProductDetailsResponseListener, PurchasesResponseListener {

  public final int type;
  public final BillingManager owner;

  public PurchaseUpdateListener(BillingManager owner, int type) {
    this.type = type;
    this.owner = owner;
  }

  @Override
  public void onPurchasesUpdated(BillingResult p1, List p2) {
    BillingManager owner = this.owner;
    // These checks throw on a null owner or result, enforcing Kotlin's non-null parameter
    // contract.
    Intrinsics.checkNotNullParameter(owner, "this$0");
    Intrinsics.checkNotNullParameter(p1, "result");
    int resp = p1.getResponseCode();
    // Any code other than 0, or a null list, returns without logging anything.
    if (resp == 0 && p2 != null) {
    Iterator items = p2.iterator();
    while(items.hasNext()) {
      Purchase purchase  = (Purchase) items.next();
      String purchasedId = purchase.getOrderId();
      Logger.INSTANCE.d("Purchased: " + purchasedId);
      // Only the first product of a purchase is used, and a purchase with no products is skipped.
      String skuIdent = (String) CollectionsKt.firstOrNull(purchase.getProducts());
      if (skuIdent == null) {
        continue;
      }

      // Skips pending purchases.
      if (purchase.getPurchaseState() != Purchase.PurchaseState.PENDING) {
        // The activity is held through an unchecked weak reference. If it has been collected, or
        // its view model is not a PrefsViewModel, the purchase is dropped without activation.
        WeakReference<GnssBaseActivity> ref = (WeakReference<GnssBaseActivity>) owner.builderOrRef;
        GnssBaseActivity activity = null;
        TabActivityViewModel tabActivityVm;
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
          String oid = purchase.getOrderId();
          // Falls back to the SKU identifier when the purchase has no order id, because
          // SkuInfo.hashCode dereferences orderId.
          if (oid == null) oid = skuIdent;
          String token = purchase.getPurchaseToken();
          Intrinsics.checkNotNullExpressionValue(token, "getPurchaseToken(...)");
          SkuInfo purchaseInfo = new SkuInfo(skuIdent, oid, token);
          final PrefsViewModel prefsVm = vm;
          // One coroutine is launched per purchase, in the activity's lifecycle scope, so it is
          // cancelled when that lifecycle is destroyed.
          BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                  (scope, cont) -> ActivatePurchaseCoroutineKt.runActivatePurchase(prefsVm, owner, purchaseInfo, cont));
        }
      }
    }
    }
  }

  @Override
  public void onProductDetailsResponse(BillingResult result, List list) {
    switch (type) {
      case 0: {
        BillingManager owner = this.owner;
        Intrinsics.checkNotNullParameter(owner, "this$0");
        Intrinsics.checkNotNullParameter(result, "result");
        int rc = result.getResponseCode();
        Logger.INSTANCE.d("[SkuSubs] " + rc + "  list.size=" + list.size());
        if (rc == 0) {
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
          ProductDetails itemRef = (ProductDetails) iterator.next();
            Logger.INSTANCE.v(String.valueOf(itemRef));
          Intrinsics.checkNotNull(itemRef);
          LicenceModel model = (LicenceModel) owner.extras;
          ArrayList sublist = model.skus;
          // Entries are appended rather than replaced, so repeated queries accumulate
          // ProductDetails in model.skus.
          sublist.add(itemRef);
        }
        } else {
          Logger.INSTANCE.e("SkuSubs error: " + rc + " [FEATURE_NOT_SUPPORTED=-2]");
        }

        // checkAdFree runs after both success and error codes, so the next step in the sequence is
        // not skipped by a failed response.
        owner.checkAdFree();
        break;
      }
      default: {
        BillingManager owner = this.owner;
        Intrinsics.checkNotNullParameter(owner, "this$0");
        Intrinsics.checkNotNullParameter(result, "result");
        int rc = result.getResponseCode();
        Logger.INSTANCE.d("[SkuAdFree] " + rc + "  list.size=" + list.size());
        if (rc == 0) {
          Iterator iterator = list.iterator();
          while (iterator.hasNext()) {
            ProductDetails listItem = (ProductDetails) iterator.next();
            Logger.INSTANCE.v(String.valueOf(listItem));
            Intrinsics.checkNotNull(listItem);
            LicenceModel state = (LicenceModel) owner.extras;
            ArrayList dataList = state.skus;
            dataList.add(listItem);
          }
        } else {
          Logger.INSTANCE.e("SkuAdFree error: " + rc + " [FEATURE_NOT_SUPPORTED=-2]");
        }

        // This branch ends the product-detail sequence by calling close, whatever the response
        // code.
        owner.close();
        break;
      }
    }
  }

  @Override
  public void onQueryPurchasesResponse(BillingResult result, List list) {
    switch (type) {
      case 1: {
        BillingManager owner = this.owner;
        Intrinsics.checkNotNullParameter(owner, "this$0");
        Intrinsics.checkNotNullParameter(result, "result");
        Intrinsics.checkNotNullParameter(list, "list");
        int rc = result.getResponseCode();
        Logger.INSTANCE.d("Has InApp: rc=" + rc + " cnt=" + list.size());
        if (rc == 0) {
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
          Purchase purchase = (Purchase) iterator.next();
          Intrinsics.checkNotNull(purchase);
          owner.handlePurchase(purchase);
        }
        } else {
          Logger.INSTANCE.e("QueryAdFree error: " + rc);
        }

        // The subscription query follows the in-app results regardless of rc. A null billingClient
        // ends the chain here, so awaitAsyncCalls is never launched.
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType("subs").build();
        BillingClient client = owner.billingClient;
        if (client != null) {
          // Type 4 sends the subscription response to the default branch below.
          PurchaseUpdateListener cb = new PurchaseUpdateListener(owner, 4);
          client.queryPurchasesAsync(params, cb);
        }

        break;
      }
      default: {
        BillingManager owner = this.owner;
        Intrinsics.checkNotNullParameter(owner, "this$0");
        Intrinsics.checkNotNullParameter(result, "result");
        Intrinsics.checkNotNullParameter(list, "list");
        int rc = result.getResponseCode();
        Logger.INSTANCE.d("Has Subs: rc=" + rc + " cnt=" + list.size());
        if (rc == 0) {
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
          Purchase purchase = (Purchase) iterator.next();
          Intrinsics.checkNotNull(purchase);
          owner.handlePurchase(purchase);
        }
        } else {
          Logger.INSTANCE.e("QuerySubs error: " + rc);
        }

        // awaitAsyncCalls is launched last, after both in-app and subscription purchases have gone
        // to handlePurchase, and only if a view-model scope exists.
        CoroutineScope vm = owner.getViewModel();
        if (vm != null) {
        BuildersKt.launch(vm, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, cont) -> AwaitAsyncCallsCoroutineKt.awaitAsyncCalls(owner, cont));
        }
        break;
      }
    }
  }
}
