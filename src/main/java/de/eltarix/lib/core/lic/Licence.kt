package de.eltarix.lib.core.lic

import android.content.ContentResolver
import de.eltarix.lib.core.http.HttpErrorInfo
import de.eltarix.lib.shared.jni.JniBase
import de.eltarix.lib.tracelog.Idents
import de.eltarix.lib.tracelog.Logger
import de.eltarix.lib.utils.time.SimpleDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * This is the Kotlin side of a native licence object. The ContentResolver is used only in init to
 * derive the machine id.
 */
class Licence(crv: ContentResolver): JniBase() {
    enum class LicApp { Unknown, PPMCommander, LocTransformer, GPSConnector }
    enum class Action { Idle, Validate, Confirm, Expired }
    enum class Status { Invalid, Locked, SignUp, Demo, PRO, SKU }
    enum class IabSystem { Unknown, TAN, Google, Apple }
    enum class SkuFeature { None, BLEBinary, NMEABinary, TcpIpReader, RTKFloat, RTKFixed, Anything }
    enum class LicDemo { Invalid, IsDemoNoCheck, IsDemoChecking, NoDemoChecking }

    /***********************************************************************************************
     * Declaration of the UserLicence
     *
     * Must be a data class with all public properties because used by the JNI layer to retrieve
     * the values with the setter and getter methods
     **********************************************************************************************/
    data class LicInfo(
        var appId: LicApp = LicApp.Unknown,
        var status: Status = Status.Invalid,
        var action: Action = Action.Idle,
        var iabSystem: IabSystem = IabSystem.Unknown,
        var internVer: Int = 0,
        var userPerm: Int = 0,          // Permission flags
        var requestedOn: SimpleDate = SimpleDate(),
        var expiresOn: SimpleDate  = SimpleDate(),
        var expiresIn: Int = 0,
        var version: String = "",
        var firstName: String = "",
        var lastName: String = "",
        var eMail: String = "",
        var phoneNr: String = "",
        var company: String = "",
        var userDevId: String = "",
        var key1: String? = null,
        var key2: String? = null,
        var key3: String? = null,
        var tan: String? = null,  // Transaction ID or in-app purchase receipt
        var skuIdent: String? = null, // SKU identifier
        var iabFeature: SkuFeature? = null,
        var httpError: HttpErrorInfo? = null
    ) {
        /*******************************************************************************************
         * JNI management functions
         * They are called from the native layer to convert the enums to and from their short
         * string codes
         ******************************************************************************************/
        fun getJniLicApp(): String {
            // The short codes must match the strings parsed on the native side. jniSetLicApp is
            // the inverse mapping, so a code changed here must change there as well.
            return when(appId) {
                LicApp.PPMCommander -> "PPMCmdr"
                LicApp.GPSConnector -> "GPSConn"
                LicApp.LocTransformer -> "LocTran"
                else -> "Unknown"
            }
        }
        fun getJniStatus(): String {
            // Invalid falls into else and is sent as "INV", which jniSetStatus maps back to
            // Invalid through its own else.
            return when(status) {
                Status.Locked -> "LOK"
                Status.SignUp -> "SIG"
                Status.Demo -> "DMO"
                Status.PRO -> "PRO"
                Status.SKU -> "SKU"
                else -> "INV"
            }
        }
        fun getJniAction(): String {
            return when(action) {
                Action.Validate -> "VAL"
                Action.Confirm -> "CFM"
                Action.Expired -> "EXP"
                else -> "IDL"
            }
        }
        fun getJniIabSystem(): String {
            // Unknown is sent as "INV". jniSetIabSystem has no "INV" case but turns it into
            // Unknown through else, so the round trip still holds.
            return when(iabSystem) {
                IabSystem.TAN -> "TAN"
                IabSystem.Google -> "GOG"
                IabSystem.Apple -> "APL"
                else -> "INV"
            }
        }
        fun getJniIabFeature(): String {
            // Unlike the other getters this sends the enum constant name itself, so renaming a
            // SkuFeature constant changes the string the native side receives. A null feature is
            // sent as "None".
            return iabFeature?.toString() ?: SkuFeature.None.toString()
        }

        fun jniSetLicApp(licApp: String?) {
            // This and the following setters never throw. Null or an unrecognised code yields the
            // default constant: Unknown, Invalid or Idle.
            appId = when(licApp) {
                "PPMCmdr"   -> LicApp.PPMCommander
                "GPSConn"   -> LicApp.GPSConnector
                "LocTran"   -> LicApp.LocTransformer
                else        -> LicApp.Unknown
            }
        }
        fun jniSetStatus(licStat: String?) {
            status = when(licStat) {
                "LOK"       -> Status.Locked
                "SIG"       -> Status.SignUp
                "DMO"       -> Status.Demo
                "PRO"       -> Status.PRO
                "SKU"       -> Status.SKU
                else        -> Status.Invalid
            }
        }
        fun jniSetAction(licAction: String?) {
            action = when(licAction) {
                "VAL"       -> Action.Validate
                "CFM"       -> Action.Confirm
                "EXP"       -> Action.Expired
                else        -> Action.Idle
            }
        }
        fun jniSetIabSystem(iabSys: String?) {
            iabSystem = when(iabSys) {
                "TAN"       -> IabSystem.TAN
                "GOG"       -> IabSystem.Google
                "APL"       -> IabSystem.Apple
                else        -> IabSystem.Unknown
            }
        }
        fun jniSetIabFeature(features: String?) {
            iabFeature = if(features.isNullOrBlank()) SkuFeature.None
            else {   // Unknown feature names fall back to None
                try {
                    // valueOf is case-sensitive and needs the exact constant name. "RTKFixed"
                    // works, but "rtkfixed" throws IllegalArgumentException and ends as None.
                    // features is known to be non-null here because of the isNullOrBlank test.
                    SkuFeature.valueOf(features)
                } catch(ex: Exception) { SkuFeature.None }
            }
        }
        /**
         * setDateInt changes the existing SimpleDate in place. A data class copy() is shallow, so
         * a LicInfo copied earlier shares this date object and sees the change too.
         */
        fun jniSetRequestedOn(reqOn: Int) { requestedOn.setDateInt(reqOn) }
        fun jniSetExpiresOn(expOn: Int) { expiresOn.setDateInt(expOn) }
    }

    /***********************************************************************************************
     * Declaration of native methods
     **********************************************************************************************/
    private external fun jniCreate(serNum: String, sysName: String, sysIdent: String): Long
    private external fun jniDestroy(address: Long)
    private external fun jniCheckLicence(address: Long, appId: String, internVer: Int, keyFilePath: String): Boolean
    private external fun jniRequestLicenceDemo(address: Long, newLic: LicInfo, expiryFilePath: String): LicInfo?
    private external fun jniGetCurrentLicence(address: Long): LicInfo?
    private external fun jniIsLocked(): Boolean
    /**
     * This query and its neighbours take no address, so the matching properties below call them
     * without an isAttached check. isSignUpRequested and isDemoExpired need the address and return
     * false when not attached.
     */
    private external fun jniIsDemoMode(): Boolean
    private external fun jniIsDemoExpired(address: Long): Boolean
    private external fun jniIsSignUpRequested(address: Long): Boolean
    private external fun jniIsInvalid(): Boolean
    private external fun jniIsFullMode(): Boolean
    private external fun jniIsSkuMode(features: String?): Boolean
    private external fun jniIsProMode(): Boolean
    private external fun jniIsFullOrSku(features: String?): Boolean
    private external fun jniIsValidLic(): Boolean
    private external fun jniIsSignedUp(): Boolean
    private external fun jniSetHostLocalIP(address: Long, hostLocalIP: String)
    private external fun jniRequestUserSignUp(address: Long, regData: LicInfo, keyFilePath: String): LicInfo?
    private external fun jniRequestProLicence(address: Long, regData: LicInfo, keyFilePath: String): LicInfo?
    private external fun jniRequestProWithTAN(address: Long, regData: LicInfo, keyFilePath: String): LicInfo?
    private external fun jniGetAppPassword(address: Long, body: String, repBody: String, sign: Boolean): String?
    private external fun jniOnlineCheckDone(address: Long): Boolean
    /**
     * This returns a numeric code, not a Boolean; hasDemoLicence only recognises 1, 10 and 11.
     */
    private external fun jniHasDemoLicence(address: Long, appId: String, internVer: Int, filePath: String): Int

    private external fun jniLoadAllInAppPurchases(address: Long, appId: String, internVer: Int, rootPath: String): Boolean
    private external fun jniVerifyInAppPurchase(address: Long, purchaseInfo: LicInfo, rootPath: String): LicInfo?
    private external fun jniInvalidateInAppPurchase(address: Long, purchaseInfo: LicInfo, rootPath: String): LicInfo?
    private external fun jniCheckAllInAppPurchases(address: Long, filePath: String, skusList: Array<LicInfo>): Boolean
    private external fun jniRequestInAppPurchase(address: Long, newLic: LicInfo, rootPath: String): LicInfo?

    /***********************************************************************************************
     * @property currentLicence: LicInfo?
     *
     * Copy of the current licence data. Get this property only after the checkLicence()
     * function called back from the native call.
     **********************************************************************************************/
    var currentLicence: LicInfo? = null

    /***********************************************************************************************
     * @property licScope: CoroutineScope
     *
     * Stores a reference of a CoroutineScope instance. This is used as parent of the
     * waitForLicenceCheck() when requesting a demo licence or normal request to wait for
     * the result.
     **********************************************************************************************/
    private var licScope: CoroutineScope? = null

    /***********************************************************************************************
     * Initialize the C++ Licence class.
     *
     * The C++ Licence instance gets created and this Kotlin object is bound to it.
     **********************************************************************************************/
    init {
        val machIdent = Idents.INSTANCE.getMachineId(crv)
        // The machine id serves as both the serial number and the host name given to jniCreate.
        val snInit = machIdent
        val username = Idents.INSTANCE.opSystem
        val hostname = machIdent

        // To bind the Kotlin Licence class to its C++ native counterpart create the
        // C++ portion and attach its address.
        val nativeAddress = jniCreate(snInit, username, hostname)
        // Every method below passes nativeAddress, so the native object must be created and
        // attached here before any of them runs.
        attachJNI(nativeAddress)
    }

    /***********************************************************************************************
     * The C++ object destructor function is invoked on the Kotlin object
     **********************************************************************************************/
    override fun implDestroyJNI(nativeAddress: Long) {
        jniDestroy(nativeAddress)
    }

    /***********************************************************************************************
     * Wait in a suspend function for the asynchronously run licence check finished and invokes
     * the checking done callback.
     *
     * @param waitForCheck: Boolean
     * true loop and check until async job signaled as completed, or a maximum wait time expires
     * to invoke the callback
     * false the licence has been checked synchronously, don't wait until it completes and invoke
     * the callback immediately
     *
     * @param onCheckIsCompleted: (Boolean) -> Unit
     * Callback function called when the check is done. The argument indicates a time out
     * after the maximum wait time is expired.
     **********************************************************************************************/
    private suspend fun waitForLicenceCheck(waitForCheck: Boolean,
                                            onCheckIsCompleted: (Boolean) -> Unit) {
        if(!waitForCheck) {
            // Even without waiting, the callback runs inside the launched coroutine, so it runs
            // after checkLicence has already returned.
            currentLicence = jniGetCurrentLicence(nativeAddress)
            onCheckIsCompleted.invoke(false)
        } else {
            var finished = false
            var timeElapsed = 0
            var checkTimedOut = false

            // Wait loop and check if the async requested licence check completed
            var nIter = 0
            // The loop ends on the first poll that reports done, or after the 150th poll that does
            // not.
            while (!finished && !checkTimedOut) {
                if (jniOnlineCheckDone(nativeAddress)) {
                    finished = true
                } else {
                    // Counting starts at nIter 0, so the first message is logged before the first
                    // delay and then every 5 × 100 ms = 500 ms.
                    if (nIter % 5 == 0) // Logging a message 2x per sec
                        Logger.INSTANCE.d("Wait for async licence check completed")

                    delay(100)
                    timeElapsed += 100

                    // timeElapsed only adds the 100 ms delays and not the time spent inside
                    // jniOnlineCheckDone, so the limit is 150 unanswered polls and the real wait
                    // can run past 15 s when the native poll is slow.
                    checkTimedOut = timeElapsed >= 15000
                    nIter++
                }
            }

            // Update the public licence information now from the native layer
            currentLicence = jniGetCurrentLicence(nativeAddress)
            // The argument is true only when all 150 polls ran out. The callback runs on the
            // Dispatchers.IO coroutine, not on the thread that called checkLicence or
            // hasDemoLicence.
            onCheckIsCompleted.invoke(checkTimedOut)
        }
    }
    /***********************************************************************************************
     * Class functions to access the native implementation
     *
     * Check the local licence with the registered ident and the installed versions for:
     *  - Demo mode
     *  - (SKU In-App purchases during runtime are checked)
     *  - Valid for the specified app and the current version of the running one
     *
     * @param appId: LicApp
     * The application ID of itself.
     *
     * @param internVer: Int
     * The installed app version for that is that is the licence valid for
     *
     * @param path: String,
     * The full path to the user data file where the licence data is stored to
     *
     * @param onCheckIsCompleted: (Boolean) -> Unit,
     * Callback function that is called when the check is completed. It waits for an
     * asynchronous check when the native check returned true.
     *
     * @return: Boolean
     * Result of the native licence check
     **********************************************************************************************/
    fun checkLicence(appId: LicApp, internVer: Int, path: String,
                     onCheckIsCompleted: (Boolean) -> Unit): Boolean {

        // appId.toString() passes the enum name, such as "PPMCommander", not the short code
        // "PPMCmdr" produced by getJniLicApp.
        val licValid = jniCheckLicence(nativeAddress, appId.toString(), internVer, path)
        // This is read right after the synchronous check so that callers see a licence before the
        // callback; waitForLicenceCheck reads it again once the async part ends.
        currentLicence = jniGetCurrentLicence(nativeAddress)

        // The scope is created on first use and then shared by checkLicence and hasDemoLicence, so
        // both launch into the same Dispatchers.IO scope.
        if(licScope == null)
            licScope = CoroutineScope(Dispatchers.IO)

        licScope?.launch {
            // licValid also serves as the wait flag. True means the native side started an online
            // check that must be polled. False means the result is final, and the callback fires
            // with false without polling.
            waitForLicenceCheck(licValid, onCheckIsCompleted)
        }

        return licValid
    }

    /***********************************************************************************************
     * Demo licence:
     *
     * It requests a temporary demo licence for the given app and version.
     *
     * @param appId: LicApp
     * The application ID of itself.
     *
     * @param internVer: Int
     * The installed app version for that is that is the licence valid for
     *
     * @param rootPath: String,
     * The full path to the user data file where the licence data is stored to
     *
     * @return: Licence request item
     * Null = Not attached to the native layer or the request failed
     **********************************************************************************************/
    fun requestDemoLicence(appId: LicApp, internVer: Int, rootPath: String): LicInfo? {
        if(isAttached) {
            val newLic = LicInfo()
            newLic.appId = appId
            newLic.internVer = internVer

            // When not attached, currentLicence is cleared to null rather than kept.
            currentLicence = jniRequestLicenceDemo(nativeAddress, newLic, rootPath)
        } else
            currentLicence = null

        return currentLicence
    }

    /***********************************************************************************************
     * Requests an in-app purchase licence with the provided licence data.
     *
     * @param licData: LicInfo,
     * Contains the data of the requested purchase
     *
     * @param rootPath: String,
     * Path were to load/save the local licence file.
     *
     * @return: Licence request item
     * Null = Not attached to the native layer or the request failed
     **********************************************************************************************/
    fun requestInAppPurchase(licData: LicInfo, rootPath: String): LicInfo? {
        // A failed request returns null, and that null still replaces currentLicence, so the
        // previous licence is dropped. requestDemoLicence, requestProLicence, requestProWithTAN,
        // requestUserSignUp and the verify and invalidate calls behave the same way.
        currentLicence = if(isAttached)
            jniRequestInAppPurchase(nativeAddress, licData, rootPath)
        else
            null

        return currentLicence
    }

    /***********************************************************************************************
     * Registered licence
     *
     * It requests a registered licence with the provided user data.
     *
     * @param licData: LicInfo,
     * Contains all the required registration data
     *
     * @param savePath: String,
     * The full path to the user data file where the licence data is stored to
     *
     * @return: Licence request item
     * Null = Not attached to the native layer or the request failed
     **********************************************************************************************/
    fun requestProLicence(licData: LicInfo, savePath: String): LicInfo? {
        currentLicence = if(isAttached)
            jniRequestProLicence(nativeAddress, licData, savePath)
        else
            null

        return currentLicence
    }

    /***********************************************************************************************
     * Request to update or add a new pro-licence with a TAN.
     *
     * @param licData: LicInfo,
     * Contains the user data and the TAN
     *
     * @param savePath: String,
     * The full path to the licence file where the licence data is stored to
     *
     * @return: Licence request item
     * Null = Not attached to the native layer or the request failed
     **********************************************************************************************/
    fun requestProWithTAN(licData: LicInfo, savePath: String): LicInfo? {
        currentLicence = if(isAttached)
            jniRequestProWithTAN(nativeAddress, licData, savePath)
        else
            null

        return currentLicence
    }

    /***********************************************************************************************
     * Request a user sign-up with the provided registration data.
     *
     * @param licData: LicInfo
     * All registration data to be sent
     *
     * @param savePath: String,
     * The full path to the licence file where the licence data is stored to
     *
     * @return: Licence request item
     * Null = Not attached to the native layer or the request failed
     **********************************************************************************************/
    fun requestUserSignUp(licData: LicInfo, savePath: String): LicInfo? {
        currentLicence = if(isAttached)
            jniRequestUserSignUp(nativeAddress, licData, savePath)
        else
            null

        return currentLicence
    }

    /***********************************************************************************************
     * Returns the application password computed by the native layer.
     *
     * @param appId: LicApp
     * The application ID of itself.
     *
     * @param savePath: String
     * Path passed to the native layer
     *
     * @param code: Boolean
     * Flag passed to the native layer
     **********************************************************************************************/
    fun getAppPassword(appId: LicApp, savePath: String, code: Boolean): String? =
        jniGetAppPassword(nativeAddress, appId.toString(), savePath, code)

    /***********************************************************************************************
     * Sets the local host IP address
     *
     * @param ipAddress: String
     * Formatted string with the 4 byte in decimal values: "192.168.0.230"
     **********************************************************************************************/
    fun setHostLocalIP(ipAddress: String) {
        jniSetHostLocalIP(nativeAddress, ipAddress)
    }

    /***********************************************************************************************
     * Get if current mode is SKU for the specified feature.
     *
     * @param sku: SkuFeature
     * The feature to check for.
     *
     * @return: Boolean
     * true = Yes, the feature is active and the current used mode
     * false = No, the feature is not active or the wrong mode is used
     **********************************************************************************************/
    fun isSkuMode(sku: SkuFeature): Boolean {
        // sku.toString() sends the enum constant name, the same form that getJniIabFeature
        // produces.
        return jniIsSkuMode(sku.toString())
    }

    /***********************************************************************************************
     * Get if current mode is full or SKU for the specified feature.
     *
     * @param sku: SkuFeature
     * The feature to check for.
     **********************************************************************************************/
    fun isFullOrSku(sku: SkuFeature): Boolean {
        // This uses the same enum-name form as isSkuMode. SkuFeature.None and Anything are passed
        // through unchanged.
        return jniIsFullOrSku(sku.toString())
    }

    /***********************************************************************************************
     * Check the in-app purchases for the given features.
     *
     * @param rootPath: String
     * path to licence file were to load all available in-App purchases from
     *
     * @param iabFeatures: Array<LicInfo>
     * Array of SKUs that needs to be verified.
     **********************************************************************************************/
    fun checkAllInAppPurchases(rootPath: String, iabFeatures: Array<LicInfo>): Boolean {
        val inAppLic = if(isAttached)
            // Unlike the other in-app calls, this returns only a Boolean and leaves currentLicence
            // unchanged.
            jniCheckAllInAppPurchases(nativeAddress, rootPath, iabFeatures)
        else
            false

        return inAppLic
    }

    /***********************************************************************************************
     * Loads the in-app purchases from the given root path
     **********************************************************************************************/
    fun loadAllInAppPurchases(appId: LicApp, appBuild: Int, rootPath: String): Boolean =
        if (isAttached) jniLoadAllInAppPurchases(nativeAddress, appId.toString(), appBuild, rootPath)
        else false


    /***********************************************************************************************
     * Verifies an in-app purchase receipt for the given feature.
     *
     * @param feature: SkuFeature
     * Feature identifier that can be a generic identifier or an app specific one.
     *
     * @param rootPath: String
     * Path were to load/save the local licence file.
     *
     * @return: LicInfo
     * Null = Not attached to the native layer or the request failed
     **********************************************************************************************/
    fun verifyInAppPurchase(appId: LicApp, receipt: String, feature: SkuFeature, rootPath: String): LicInfo? {
        // A fresh LicInfo is used so that none of the caller's data, other than appId, receipt and
        // feature, reaches the native side.
        val purItem = LicInfo().apply {
            this.appId = appId
            // The receipt is carried in the tan field, which LicInfo uses for either a TAN or a
            // purchase receipt. The feature reaches the native side as its enum name through
            // getJniIabFeature.
            tan = receipt
            iabFeature = feature
        }

        currentLicence =
        if (isAttached)
            jniVerifyInAppPurchase(nativeAddress, purItem, rootPath)
        else
            null

        return currentLicence
    }

    /***********************************************************************************************
     * Invalidates an in-app purchase receipt for the given feature.
     *
     * @param feature: SkuFeature
     * Feature identifier that can be a generic identifier or an app specific one.
     *
     * @param rootPath: String
     * Path were to load/save the local licence file.
     *
     * @return: LicInfo
     * Null = Not attached to the native layer or the request failed
     **********************************************************************************************/
    fun invalidateInAppPurchase(appId: LicApp, receipt: String, feature: SkuFeature, rootPath: String): LicInfo? {
        val purItem = LicInfo().apply {
            this.appId = appId
            // This is built the same way as in verifyInAppPurchase, so the native side tells the
            // two requests apart only by which JNI function is called.
            tan = receipt
            iabFeature = feature
        }

        currentLicence =
        if (isAttached)
            jniInvalidateInAppPurchase(nativeAddress, purItem, rootPath)
        else
            null

        return currentLicence
    }

    /***********************************************************************************************
     * Property Bools
     **********************************************************************************************/

    /***********************************************************************************************
     * Returns true if a user sign-up is requested, false if not or not attached
     **********************************************************************************************/
    val isSignUpRequested: Boolean get() = if(isAttached) jniIsSignUpRequested(nativeAddress) else false

    /***********************************************************************************************
     * Returns true if the licence has a locked state
     **********************************************************************************************/
    val isLocked: Boolean get() = jniIsLocked()

    /***********************************************************************************************
     * Returns true when the user has a PRO licence, or false if not so.
     **********************************************************************************************/
    val isProMode: Boolean get() = jniIsProMode()

    /***********************************************************************************************
     * Returns true when the licence is in full mode
     **********************************************************************************************/
    val isFullMode: Boolean get() = jniIsFullMode()

    /***********************************************************************************************
     * Returns true when the user is signed up
     **********************************************************************************************/
    val isSignedUp: Boolean get() = jniIsSignedUp()

    /***********************************************************************************************
     * Returns true when the user is in demo mode, or false if not so.
     **********************************************************************************************/
    val isDemoMode: Boolean get() = jniIsDemoMode()

    /***********************************************************************************************
     * Returns true when the demo has expired, or false if not so or not attached.
     **********************************************************************************************/
    val isDemoExpired: Boolean get() = if(isAttached) jniIsDemoExpired(nativeAddress) else false

    /***********************************************************************************************
     * Returns true when a valid licence exists, or false if not so.
     **********************************************************************************************/
    val isValidLic: Boolean get() = jniIsValidLic()

    /***********************************************************************************************
     * Returns true when the licence is invalid
     **********************************************************************************************/
    val isInvalid: Boolean get() = jniIsInvalid()

    /***********************************************************************************************
     * Checks for a demo licence and maps the native result to a LicDemo state. For the results
     * 1 and 11 the callback is invoked after waiting for the async check, else immediately
     * with false.
     **********************************************************************************************/
    fun hasDemoLicence(appId: LicApp, internVer: Int, rootPath: String, onCheckIsCompleted: (Boolean) -> Unit): LicDemo {
        var licDemoAction = LicDemo.Invalid

        // When not attached, no coroutine is launched and onCheckIsCompleted is never called.
        if(isAttached) {
            val restult =
                jniHasDemoLicence(nativeAddress, appId.toString(), internVer, rootPath)

            // This is refreshed before the code is mapped, so currentLicence follows the native
            // state even when the result maps to Invalid.
            currentLicence = jniGetCurrentLicence(nativeAddress)

            // Any code other than 1, 10 or 11, including 0 or negative values, maps to Invalid.
            licDemoAction =
            when(restult) {
                1       -> {
                    LicDemo.NoDemoChecking
                }
                10      -> {
                    LicDemo.IsDemoNoCheck
                }
                11      -> {
                    LicDemo.IsDemoChecking
                }
                else    -> LicDemo.Invalid
            }

            if(licScope == null)
                licScope = CoroutineScope(Dispatchers.IO)

            // Codes 1 and 11 mean an online check is running and must be polled. For 10 and every
            // other code the callback still goes through the scope, so it is always invoked off
            // the caller's thread.
            if(1 == restult || 11 == restult) {
                licScope?.launch {
                    waitForLicenceCheck(true, onCheckIsCompleted)
                }
            } else {
                licScope?.launch {
                    onCheckIsCompleted.invoke(false)
                }
            }
        }
        // Not attached: LicDemo.Invalid is returned

        return licDemoAction
    }
}
