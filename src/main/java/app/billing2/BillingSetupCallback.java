/*
 * Reacts to the connection result of a billing client on behalf of the BillingManager it was built
 * for, and the kind value picks the flow: 0 checks one-time purchases, any other value loads
 * subscriptions. When setup reports code 0, kind 0 queries "inapp" purchases through the owner's
 * client and passes the results to a PurchaseUpdateListener of kind 1, while other kinds call
 * BillingManager.querySubscriptions. Any other code closes the owner. On disconnect the owner's
 * client is cleared and the same flow restarts with retryCount plus one while retryCount is below
 * 3 and the activity the owner holds weakly still exists. Once retryCount reaches 3 the owner is
 * closed instead.
 */
package app.billing2;

import app.billing.BillingManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryPurchasesParams;

import de.eltarix.lib.tracelog.Logger;

import java.lang.ref.WeakReference;

import kotlin.jvm.internal.Intrinsics;

public final class BillingSetupCallback implements BillingClientStateListener {
    /**
     * Kind 0 runs the license check and every other value runs subscription loading, in both
     * callbacks.
     */
    public final int kind;
    public final BillingManager owner;
    /**
     * Counts the reconnect attempts already made; each new attempt receives this value plus one,
     * which is how the limit of 3 is reached.
     */
    public final int retryCount;

    public BillingSetupCallback(BillingManager billingManager, int retryCount, int kind) {
        this.kind = kind;
        owner = billingManager;
        this.retryCount = retryCount;
    }

    @Override
    public final void onBillingSetupFinished(BillingResult billingResult) {
        final BillingManager owner = this.owner;

        switch (kind) {
            case 0: {
                Intrinsics.checkNotNullParameter(billingResult, "billingResult");
                Logger logger = Logger.INSTANCE;
                logger.d("CheckLic ready: " + billingResult.getResponseCode());

                // Code 0 is BillingClient.BillingResponseCode.OK; every other code, including a
                // temporary service failure, ends the flow at once without a retry.
                if (billingResult.getResponseCode() == 0) {
                    QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType("inapp").build();
                    BillingClient client = owner.billingClient;
                    // A disconnect sets the owner's client to null, so in that case no query is
                    // sent and the owner is also left open.
                    if (client != null) {
                        client.queryPurchasesAsync(params, new PurchaseUpdateListener(owner, 1));
                    }
                } else {
                    int code = billingResult.getResponseCode();

                    logger.e("CheckLic error: " + code);
                    owner.close();
                }
                break;
            }

            default: {
                Intrinsics.checkNotNullParameter(billingResult, "billingResult");
                Logger logger = Logger.INSTANCE;
                logger.d("LoadSKU ready: " + billingResult.getResponseCode());

                if (billingResult.getResponseCode() == 0) {
                    BillingManager.querySubscriptions(owner);
                } else {
                    int code = billingResult.getResponseCode();

                    logger.e("LoadSKU error: " + code);
                    owner.close();
                }
                break;
            }
        }
    }

    @Override
    public final void onBillingServiceDisconnected() {
        final BillingManager owner = this.owner;

        switch (kind) {
            case 0: {
                Logger logger = Logger.INSTANCE;
                int retry = this.retryCount;
                logger.d("CheckLic retry: " + retry);
                owner.billingClient = null;

                // Example: callbacks created with retryCount 0, 1 and 2 start new attempts with 1,
                // 2 and 3, and the callback holding 3 closes the owner.
                if (this.retryCount < 3) {
                    // The cast requires builderOrRef to hold a WeakReference when a disconnect
                    // arrives, or it throws ClassCastException.
                    WeakReference ref = (WeakReference) owner.builderOrRef;
                    // If there is no reference, or its activity has already been collected, no
                    // retry starts and the owner is not closed either.
                    if (ref != null) {
                        GnssBaseActivity activity = (GnssBaseActivity) ref.get();
                        if (activity != null) {
                            owner.checkLicense(activity, this.retryCount + 1);
                        }
                    }
                } else {
                    owner.close();
                }
                break;
            }

            default: {
                Logger logger = Logger.INSTANCE;
                int retry = this.retryCount;
                logger.e("LoadSKU retry: " + retry);
                owner.billingClient = null;

                // The same retry limit and the same weak activity lookup as the license branch,
                // but the retry restarts subscription loading.
                if (this.retryCount < 3) {
                    WeakReference ref = (WeakReference) owner.builderOrRef;
                    if (ref != null) {
                        GnssBaseActivity activity = (GnssBaseActivity) ref.get();
                        if (activity != null) {
                            owner.loadSkus(activity, this.retryCount + 1);
                        }
                    }
                } else {
                    owner.close();
                }
                break;
            }
        }
    }
}
