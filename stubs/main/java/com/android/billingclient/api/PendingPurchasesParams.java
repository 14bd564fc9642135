// Stand-in for the Google Play Billing client (com.android.billingclient:billing; only 4.0.0 is served, without the
// product-details API the app uses): whether the app accepts pending (not yet paid)
// purchases of one-time products.
package com.android.billingclient.api;

public final class PendingPurchasesParams {
    private final boolean mOneTimeProducts;

    private PendingPurchasesParams(boolean oneTimeProducts) {
        mOneTimeProducts = oneTimeProducts;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private boolean mOneTimeProducts;

        private Builder() {
        }

        public Builder enableOneTimeProducts() {
            mOneTimeProducts = true;
            return this;
        }

        public PendingPurchasesParams build() {
            return new PendingPurchasesParams(mOneTimeProducts);
        }
    }
}
