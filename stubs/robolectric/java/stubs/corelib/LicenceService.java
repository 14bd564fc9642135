// Stand-in for the maker's native core library (CoreLib-6.3.1): its licence server and licence
// store, in plain Java. The service is never reachable, so every request is refused.
package stubs.corelib;

import de.eltarix.lib.core.http.HttpErrorInfo;
import de.eltarix.lib.core.lic.Licence;

/**
 * Answers of a licence service that refuses everything: no licence, no demo, no feature. A
 * request returns a copy of the request with status Invalid and an HTTP error (never null, which
 * callers would take as success).
 */
public final class LicenceService {
    public static final int HTTP_FORBIDDEN = 403;
    public static final String REFUSAL_TEXT = "licence service not available";

    private LicenceService() { }

    /** No feature (SkuFeature name) is licensed. */
    public static boolean isFeatureLicensed(String feature) {
        return false;
    }

    /** Any mode query (demo, full, pro, signed up, ...) is answered with no. */
    public static boolean isMode() {
        return false;
    }

    /** The licence is invalid. */
    public static boolean isInvalid() {
        return true;
    }

    /** No demo licence: 0 maps to LicDemo.Invalid. */
    public static int demoLicenceState() {
        return 0;
    }

    /** No purchase can be loaded or confirmed. */
    public static boolean purchasesValid() {
        return false;
    }

    /** Nothing is pending online. */
    public static boolean onlineCheckDone() {
        return true;
    }

    /** A refused request: the request's data with status Invalid and an HTTP error. */
    public static Licence.LicInfo refuse(Licence.LicInfo request) {
        Licence.LicInfo answer = new Licence.LicInfo();
        if (request != null) {
            answer.setAppId(request.getAppId());
            answer.setAction(request.getAction());
            answer.setIabSystem(request.getIabSystem());
            answer.setInternVer(request.getInternVer());
            answer.setUserPerm(request.getUserPerm());
            answer.setVersion(request.getVersion());
            answer.setFirstName(request.getFirstName());
            answer.setLastName(request.getLastName());
            answer.setEMail(request.getEMail());
            answer.setPhoneNr(request.getPhoneNr());
            answer.setCompany(request.getCompany());
            answer.setUserDevId(request.getUserDevId());
            answer.setTan(request.getTan());
            answer.setSkuIdent(request.getSkuIdent());
            answer.setIabFeature(request.getIabFeature());
        }
        answer.setStatus(Licence.Status.Invalid);
        answer.setHttpError(new HttpErrorInfo(HTTP_FORBIDDEN, HttpErrorInfo.EC_InvalidRights, REFUSAL_TEXT));
        return answer;
    }
}
