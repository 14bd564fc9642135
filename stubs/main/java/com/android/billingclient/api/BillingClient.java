// Stand-in for the Google Play Billing client (com.android.billingclient:billing; only 4.0.0 is served, without the
// product-details API the app uses): the client and the store behind it. It connects at once, knows every product
// the app asks for with its prices, holds no purchases, and a launched purchase flow ends unpaid (USER_CANCELED, no
// purchase). Answers reach the listeners on the main thread, as the store's do. The listener the app registered
// for purchase updates is readable (getPurchasesUpdatedListener), so that a test can deliver a purchase through it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class BillingClient {
    /** The store's catalog: a subscription has a monthly and a yearly base plan with these ids and prices. */
    private static final String MONTHLY_BASE_PLAN_SUFFIX = "-ppm";
    private static final String YEARLY_BASE_PLAN_SUFFIX = "-ppa";
    private static final long MONTHLY_PRICE_MICROS = 990_000L;
    private static final long YEARLY_PRICE_MICROS = 9_990_000L;
    private static final String CURRENCY = "EUR";

    private final PurchasesUpdatedListener mPurchasesUpdatedListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mConnected;

    private BillingClient(PurchasesUpdatedListener listener) {
        mPurchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** The purchase-updates listener given to the builder. */
    public PurchasesUpdatedListener getPurchasesUpdatedListener() {
        return mPurchasesUpdatedListener;
    }

    public void startConnection(BillingClientStateListener listener) {
        mConnected = true;
        BillingResult ok = result(BillingResponseCode.OK, "");
        mMainHandler.post(() -> listener.onBillingSetupFinished(ok));
    }

    public void endConnection() {
        mConnected = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        if (!mConnected) {
            BillingResult disconnected = disconnected();
            mMainHandler.post(() -> listener.onProductDetailsResponse(disconnected, Collections.emptyList()));
            return;
        }
        List<ProductDetails> products = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            products.add(storeProduct(product.getProductId(), product.getProductType()));
        }
        BillingResult ok = result(BillingResponseCode.OK, "");
        mMainHandler.post(() -> listener.onProductDetailsResponse(ok, products));
    }

    /** The store holds no purchases. */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        BillingResult result = mConnected ? result(BillingResponseCode.OK, "") : disconnected();
        mMainHandler.post(() -> listener.onQueryPurchasesResponse(result, Collections.emptyList()));
    }

    /** The store holds no purchase with any token, so there is nothing to acknowledge. */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        BillingResult result = mConnected
                ? result(BillingResponseCode.ITEM_NOT_OWNED, "No purchase with token " + params.getPurchaseToken())
                : disconnected();
        mMainHandler.post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    /** Starts the flow; it ends without payment, reported to the purchase-updates listener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!mConnected) {
            return disconnected();
        }
        BillingResult canceled = result(BillingResponseCode.USER_CANCELED, "The purchase was not paid.");
        if (mPurchasesUpdatedListener != null) {
            mMainHandler.post(() -> mPurchasesUpdatedListener.onPurchasesUpdated(canceled, null));
        }
        return result(BillingResponseCode.OK, "");
    }

    private static ProductDetails storeProduct(String productId, String productType) {
        if (!ProductType.SUBS.equals(productType)) {
            return new ProductDetails(productId, productType, null);
        }
        return new ProductDetails(productId, productType, Arrays.asList(
                basePlan(productId + MONTHLY_BASE_PLAN_SUFFIX, MONTHLY_PRICE_MICROS, "P1M"),
                basePlan(productId + YEARLY_BASE_PLAN_SUFFIX, YEARLY_PRICE_MICROS, "P1Y")));
    }

    private static ProductDetails.SubscriptionOfferDetails basePlan(String basePlanId, long priceMicros,
                                                                     String billingPeriod) {
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(Currency.getInstance(CURRENCY));
        String formattedPrice = format.format(priceMicros / 1_000_000.0);
        ProductDetails.PricingPhases phases = new ProductDetails.PricingPhases(
                Collections.singletonList(new ProductDetails.PricingPhase(formattedPrice, billingPeriod)));
        return new ProductDetails.SubscriptionOfferDetails(basePlanId, "offer-" + basePlanId, phases);
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "The client is not connected.");
    }

    private static BillingResult result(int responseCode, String debugMessage) {
        return BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(debugMessage).build();
    }

    public static final class Builder {
        private PurchasesUpdatedListener mListener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int ERROR = 6;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }
}
