// Stand-in for the Google Play Billing client (com.android.billingclient:billing; only 4.0.0 is served, without the
// product-details API the app uses): told when the connection to the store is set up
// or lost.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
