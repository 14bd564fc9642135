package de.eltarix.lib.core.lic;

import androidx.annotation.NonNull;

/**
 * Class contains all methods for retrieving the current licence status of the application.
 */
public final class LicStatus {

    /** Singleton instance. */
    public static final LicStatus INSTANCE = new LicStatus();


    //************************  Constructor  **********************

    private LicStatus() { /* This private ctor blocks creation from outside. */ }


    //******************* JNI native static information *****************

    /** Is DEMO-mode set. */
    private native boolean jniIsDemoMode();

    /** Got a valid license. */
    private native boolean jniIsValidLic();

    /** Is PRO-mode activated. */
    private native boolean jniIsProMode();

    /** Has the user signed up. */
    private native boolean jniIsSignedUp();

    /** Is FULL mode activated. */
    private native boolean jniIsFullMode();

    /** Returns -TRUE- if the given SKU-mode is activated. */
    private native boolean jniIsSkuMode(String skuName);

    /** Returns -TRUE- if the licence is locked. */
    private native boolean jniIsLocked();

    /** Returns -TRUE- if the licence status is invalid. */
    private native boolean jniIsInvalid();

    /** Get the in-app-billing product id.
     * @param appId The current application.
     * @return The in-app-billing product id. */
    private native String jniGetInAppBillingId(String appId);


    //******************* Public API / methods ***************************

    /** Is DEMO-mode enabled. */
    public boolean isDemoMode() { return jniIsDemoMode(); }

    /** Is FULL-mode enabled. */
    public boolean isFullMode() { return jniIsFullMode(); }

    /** Is valid-license mode enabled. */
    public boolean isValidLic() { return jniIsValidLic(); }

    /** Is PRO-mode enabled. */
    public boolean isProMode() { return jniIsProMode(); }

    /** Has the user signed up. */
    public boolean isSignedUp() { return jniIsSignedUp(); }

    /** Is the SKU mode specified by the parameter activated.*/
    public boolean isSkuMode(@NonNull Licence.SkuFeature skuFeature) { return jniIsSkuMode(skuFeature.toString()); }

    /** Is the FULL mode or the SKU mode specified by the parameter activated.*/
    public boolean isFullOrSku(@NonNull Licence.SkuFeature skuFeature) {
        // The non-short-circuit | runs both native checks every time, even when full mode is
        // already true; the result equals that of ||. The native side receives
        // skuFeature.toString(), the same string isSkuMode passes, so it must match the names
        // native code knows.
        return (isFullMode() | jniIsSkuMode(skuFeature.toString()));
    }

    /**
     * Get the in-app-billing product id.
     *
     * @param appId  The current application.
     * @return The in-app-billing product id.
     */
    public String getInAppBillingId(@NonNull Licence.LicApp appId) { return jniGetInAppBillingId(appId.toString()); }

    /** Returns -TRUE- if the licence is locked. */
    public boolean isLocked() { return jniIsLocked(); }
    /** Returns -TRUE- if the licence status is invalid. */
    public boolean isInvalid() { return jniIsInvalid(); }

} // class "LicStatus"
