package app.billing2;

import app.billing.BillingManager;

import com.google.android.gms.internal.ads.m7;

import de.eltarix.lib.tracelog.Logger;

import java.lang.ref.WeakReference;

/**
 * Shared setup callback: kind 0 drives the license check ("CheckLic") and any other value drives
 * SKU loading ("LoadSKU"). retryCount is the attempt number this callback was created for.
 */
public final class BillingSetupCallback implements X0.e_2 {
    public final int kind;
    public final BillingManager owner;
    public final int retryCount;

    public BillingSetupCallback(BillingManager billingManager, int retryCount, int kind) {
        this.kind = kind;
        owner = billingManager;
        this.retryCount = retryCount;
    }

    @Override // X0.e_2
    public final void g(X0.h billingResult) {
        final BillingManager owner = this.owner;

        switch (kind) {
            case 0: {
                k4.i_2.e(billingResult, "billingResult");
                Logger logger = Logger.INSTANCE;
                logger.d(m7.l(billingResult.a, "CheckLic ready: "));

                // Result code 0 continues with a purchase query for "inapp" items. Any other code
                // ends the session through close().
                if (billingResult.a == 0) {
                    X0.p_2 params = new X0.p_2();
                    params.q = "inapp";
                    X0.d_2 client = (X0.d_2) owner.billingClient;
                    // The client can already be cleared by a disconnect, and then the query is
                    // skipped without closing.
                    if (client != null) {
                        client.f(new F1.a_2(params), new PurchaseUpdateListener(owner, 1));
                    }
                } else {
                    int code = billingResult.a;

                    logger.e(m7.l(code, "CheckLic error: "));
                    owner.close();
                }
                break;
            }

            default: {
                k4.i_2.e(billingResult, "billingResult");
                Logger logger = Logger.INSTANCE;
                logger.d(m7.l(billingResult.a, "LoadSKU ready: "));

                if (billingResult.a == 0) {
                    BillingManager.querySubscriptions(owner);
                } else {
                    int code = billingResult.a;

                    logger.e(m7.l(code, "LoadSKU error: "));
                    owner.close();
                }
                break;
            }
        }
    }

    @Override // X0.e_2
    public final void i() {
        final BillingManager owner = this.owner;

        switch (kind) {
            case 0: {
                Logger logger = Logger.INSTANCE;
                int retry = this.retryCount;
                logger.d("CheckLic retry: " + retry);
                // The disconnected client is discarded before deciding whether to retry.
                owner.billingClient = null;

                // Retries while retryCount is 0, 1 or 2, each time with the count plus one, so the
                // callback at count 3 closes instead. If the activity behind the weak reference is
                // gone, neither a retry nor close happens.
                if (this.retryCount < 3) {
                    WeakReference ref = (WeakReference) owner.builderOrRef;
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

                // Same limit as the license check: three retries, then close().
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
