// Stand-in for the maker's native core library (CoreLib-6.3.1): Licence's natives, i.e. the licence
// server and store, which always refuse.
package stubs.corelib;

import de.eltarix.lib.core.lic.Licence;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Every question is answered by LicenceService: nothing is licensed, every request is refused. */
@Implements(value = Licence.class, isInAndroidSdk = false)
public class ShadowLicence {
    private static final Handles<String> HANDLES = new Handles<>();

    @Implementation
    protected long jniCreate(String serNum, String sysName, String sysIdent) {
        return HANDLES.add(serNum);
    }

    @Implementation
    protected void jniDestroy(long address) {
        HANDLES.remove(address);
    }

    @Implementation
    protected boolean jniCheckLicence(long address, String appId, int internVer, String keyFilePath) {
        return LicenceService.purchasesValid();
    }

    @Implementation
    protected Licence.LicInfo jniRequestLicenceDemo(long address, Licence.LicInfo newLic, String expiryFilePath) {
        return LicenceService.refuse(newLic);
    }

    /** No current licence (getDemoDaysLeft then gives -1). */
    @Implementation
    protected Licence.LicInfo jniGetCurrentLicence(long address) {
        return null;
    }

    @Implementation
    protected boolean jniIsLocked() {
        return LicenceService.isMode();
    }

    @Implementation
    protected boolean jniIsDemoMode() {
        return LicenceService.isMode();
    }

    @Implementation
    protected boolean jniIsDemoExpired(long address) {
        return LicenceService.isMode();
    }

    @Implementation
    protected boolean jniIsSignUpRequested(long address) {
        return LicenceService.isMode();
    }

    @Implementation
    protected boolean jniIsInvalid() {
        return LicenceService.isInvalid();
    }

    @Implementation
    protected boolean jniIsFullMode() {
        return LicenceService.isMode();
    }

    @Implementation
    protected boolean jniIsSkuMode(String features) {
        return LicenceService.isFeatureLicensed(features);
    }

    @Implementation
    protected boolean jniIsProMode() {
        return LicenceService.isMode();
    }

    @Implementation
    protected boolean jniIsFullOrSku(String features) {
        return LicenceService.isFeatureLicensed(features);
    }

    @Implementation
    protected boolean jniIsValidLic() {
        return LicenceService.isMode();
    }

    @Implementation
    protected boolean jniIsSignedUp() {
        return LicenceService.isMode();
    }

    @Implementation
    protected void jniSetHostLocalIP(long address, String hostLocalIP) {
    }

    @Implementation
    protected Licence.LicInfo jniRequestUserSignUp(long address, Licence.LicInfo regData, String keyFilePath) {
        return LicenceService.refuse(regData);
    }

    @Implementation
    protected Licence.LicInfo jniRequestProLicence(long address, Licence.LicInfo regData, String keyFilePath) {
        return LicenceService.refuse(regData);
    }

    @Implementation
    protected Licence.LicInfo jniRequestProWithTAN(long address, Licence.LicInfo regData, String keyFilePath) {
        return LicenceService.refuse(regData);
    }

    @Implementation
    protected String jniGetAppPassword(long address, String body, String repBody, boolean sign) {
        return null;
    }

    @Implementation
    protected boolean jniOnlineCheckDone(long address) {
        return LicenceService.onlineCheckDone();
    }

    @Implementation
    protected int jniHasDemoLicence(long address, String appId, int internVer, String filePath) {
        return LicenceService.demoLicenceState();
    }

    @Implementation
    protected boolean jniLoadAllInAppPurchases(long address, String appId, int internVer, String rootPath) {
        return LicenceService.purchasesValid();
    }

    @Implementation
    protected Licence.LicInfo jniVerifyInAppPurchase(long address, Licence.LicInfo purchaseInfo, String rootPath) {
        return LicenceService.refuse(purchaseInfo);
    }

    @Implementation
    protected Licence.LicInfo jniInvalidateInAppPurchase(long address, Licence.LicInfo purchaseInfo, String rootPath) {
        return LicenceService.refuse(purchaseInfo);
    }

    @Implementation
    protected boolean jniCheckAllInAppPurchases(long address, String filePath, Licence.LicInfo[] skusList) {
        return LicenceService.purchasesValid();
    }

    @Implementation
    protected Licence.LicInfo jniRequestInAppPurchase(long address, Licence.LicInfo newLic, String rootPath) {
        return LicenceService.refuse(newLic);
    }
}
