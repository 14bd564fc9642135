// Stand-in for the Google Play Billing client (com.android.billingclient:billing; only 4.0.0 is served, without the
// product-details API the app uses): what a purchase flow is to buy: products, each
// with the offer token of the chosen base plan (none for a one-time product).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Carries only the product list of a purchase flow; the Play Billing library's class also takes
 * account ids and subscription-update settings.
 */
public final class BillingFlowParams {
    private final List<ProductDetailsParams> mProductDetailsParamsList;

    private BillingFlowParams(List<ProductDetailsParams> productDetailsParamsList) {
        mProductDetailsParamsList = productDetailsParamsList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<ProductDetailsParams> mProductDetailsParamsList;

        private Builder() {
        }

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
            mProductDetailsParamsList = productDetailsParamsList == null ? null
                    : new ArrayList<>(productDetailsParamsList);
            return this;
        }

        public BillingFlowParams build() {
            if (mProductDetailsParamsList == null || mProductDetailsParamsList.isEmpty()) {
                throw new IllegalArgumentException("Details of the products must be provided.");
            }
            return new BillingFlowParams(Collections.unmodifiableList(mProductDetailsParamsList));
        }
    }

    public static final class ProductDetailsParams {
        private final ProductDetails mProductDetails;
        private final String mOfferToken;

        private ProductDetailsParams(ProductDetails productDetails, String offerToken) {
            mProductDetails = productDetails;
            mOfferToken = offerToken;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private ProductDetails mProductDetails;
            private String mOfferToken;

            private Builder() {
            }

            public Builder setProductDetails(ProductDetails productDetails) {
                mProductDetails = productDetails;
                return this;
            }

            public Builder setOfferToken(String offerToken) {
                mOfferToken = offerToken;
                return this;
            }

            /**
             * The Play Billing library also demands an offer token when the product is a
             * subscription; this stub only checks that the product is set.
             */
            public ProductDetailsParams build() {
                if (mProductDetails == null) {
                    throw new IllegalArgumentException("ProductDetails is required for constructing ProductDetailsParams.");
                }
                return new ProductDetailsParams(mProductDetails, mOfferToken);
            }
        }
    }
}
