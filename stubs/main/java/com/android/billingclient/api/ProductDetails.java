// Stand-in for the Google Play Billing client (com.android.billingclient:billing; only 4.0.0 is served, without the
// product-details API the app uses): a product of the store: id, type, and for a
// subscription its base plans, each with an offer token and the pricing phases that carry the price to show.
package com.android.billingclient.api;

import java.util.List;

public final class ProductDetails {
    private final String mProductId;
    private final String mProductType;
    private final List<SubscriptionOfferDetails> mSubscriptionOfferDetails;

    ProductDetails(String productId, String productType, List<SubscriptionOfferDetails> subscriptionOfferDetails) {
        mProductId = productId;
        mProductType = productType;
        mSubscriptionOfferDetails = subscriptionOfferDetails;
    }

    public String getProductId() {
        return mProductId;
    }

    public String getProductType() {
        return mProductType;
    }

    /** The base plans of a subscription; null for a one-time product. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return mSubscriptionOfferDetails;
    }

    @Override
    public String toString() {
        return "ProductDetails{productId='" + mProductId + "', productType='" + mProductType
                + "', subscriptionOfferDetails=" + mSubscriptionOfferDetails + "}";
    }

    public static final class SubscriptionOfferDetails {
        private final String mBasePlanId;
        private final String mOfferToken;
        private final PricingPhases mPricingPhases;

        SubscriptionOfferDetails(String basePlanId, String offerToken, PricingPhases pricingPhases) {
            mBasePlanId = basePlanId;
            mOfferToken = offerToken;
            mPricingPhases = pricingPhases;
        }

        public String getBasePlanId() {
            return mBasePlanId;
        }

        /** Names this offer in BillingFlowParams.ProductDetailsParams. */
        public String getOfferToken() {
            return mOfferToken;
        }

        public PricingPhases getPricingPhases() {
            return mPricingPhases;
        }

        @Override
        public String toString() {
            return "{basePlanId='" + mBasePlanId + "', pricingPhases=" + mPricingPhases.getPricingPhaseList() + "}";
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> mPricingPhaseList;

        PricingPhases(List<PricingPhase> pricingPhaseList) {
            mPricingPhaseList = pricingPhaseList;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return mPricingPhaseList;
        }
    }

    public static final class PricingPhase {
        private final String mFormattedPrice;
        private final String mBillingPeriod;

        PricingPhase(String formattedPrice, String billingPeriod) {
            mFormattedPrice = formattedPrice;
            mBillingPeriod = billingPeriod;
        }

        /** The price with its currency, as shown to the user. */
        public String getFormattedPrice() {
            return mFormattedPrice;
        }

        @Override
        public String toString() {
            return mFormattedPrice + "/" + mBillingPeriod;
        }
    }
}
