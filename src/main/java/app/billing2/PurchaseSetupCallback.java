package app.billing2;

import android.app.Activity;

import app.billing.BillingManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;

import de.eltarix.lib.tracelog.Logger;

import java.lang.ref.WeakReference;
import java.util.Collections;

/**
 * Connection callback of a purchase: once the billing client is ready, the store's purchase flow
 * opens for the product and its offer (base plan) on the activity held by the billing manager.
 * The result arrives at the client's PurchaseUpdateListener.
 */
public final class PurchaseSetupCallback implements BillingClientStateListener {
    public final ProductDetails product;
    public final String offerToken;
    public final BillingManager owner;

    public PurchaseSetupCallback(ProductDetails product, String offerToken, BillingManager owner) {
        this.product = product;
        this.offerToken = offerToken;
        this.owner = owner;
    }

    @Override
    public final void onBillingSetupFinished(BillingResult billingResult) {
        int rc = billingResult.getResponseCode();
        Logger.INSTANCE.d("Purchase ready: " + rc);
        BillingClient client = owner.billingClient;
        WeakReference ref = (WeakReference) owner.builderOrRef;
        Activity activity = ref != null ? (Activity) ref.get() : null;
        if (rc != 0 || client == null || activity == null || product == null) {
            Logger.INSTANCE.e("Purchase error: " + rc);
            return;
        }
        BillingFlowParams.ProductDetailsParams.Builder params =
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(product);
        // A product without a matching base plan is offered without an offer token.
        if (offerToken != null) {
            params.setOfferToken(offerToken);
        }
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(params.build()))
                .build();
        BillingResult result = client.launchBillingFlow(activity, flowParams);
        Logger.INSTANCE.d("Purchase flow: " + result.getResponseCode());
    }

    @Override
    public final void onBillingServiceDisconnected() {
        Logger.INSTANCE.e("Purchase: billing service disconnected");
    }
}
