package de.eltarix.lib.core.errors

import java.util.Locale

/**
 * Holds a code and its text. The default EC_Ok means no error, and only errorCode decides
 * hasError; errorText is ignored there.
 */
data class ErrorInfo(
        var errorCode: Int = EC_Ok,
        var errorText: String = "") {
    //-----------------------------------------------------------------------------------------
    // Secondary constructor

    /** INTERNALLY USE
     * Constructor for special error details to use in code
     * @param internalErr special error code
     */
    internal constructor(internalErr: InternalError) : this(EC_Error) {
        // A new InternalError value needs its own branch here. Without one, the code stays
        // EC_Error from the primary constructor and the text stays empty.
        when (internalErr) {
            InternalError.IsNullJNI -> {
                // A missing native object is reported as a parameter error, not as a general
                // error.
                errorCode = EC_Parameter
                errorText = "[JNI] Object is not attached!"
            }
            InternalError.ErrorJNI -> {
                errorCode = EC_Error
                errorText = "[JNI] Internal error occurred!"
            }
        }
    }

    //-----------------------------------------------------------------------------------------
    // Enumerations

    enum class InternalError {
        /** Additional error code if the native address object is not attached by JNI. */
        IsNullJNI,
        /** Additional error code if a JNI attach was successful but an internal error occurred. */
        ErrorJNI
    }
    //
    enum class Language {
        German,
        English
    }

    //-----------------------------------------------------------------------------------------
    // Constants
    companion object Constants {

        /** Code: No error */
        const val EC_Ok: Int = 0
        /** Code: Rights/Parameter error. */
        const val EC_Parameter: Int = -1073741822
        /** Code: General error. */
        const val EC_Error: Int = -1073741823
        /** Code: No or invalid license. */
        const val EC_LicInvalid: Int = -1073741819
        /** Code: Application specific error. */
        const val EC_AppSpecific: Int = -1073741814

        //
        /** Code: The file path was not found. */
        const val EC_PathNotFound: Int = -1056960511
        /** Code: The file was not found. */
        const val EC_FileNotFound: Int = -1056960512
        /** Code: The file could not be opened. */
        const val EC_OpenFailed: Int = -1056960509
        /** Code: The file is corrupt. */
        const val EC_FileCorrupt: Int = -1056960507

        //
        /** Code: Error while checking NMEA message: Invalid NMEA message structure. */
        const val EC_NMEA_Invalid: Int = -1056829440
        /** Code: Error while checking NMEA message: Invalid checksum. */
        const val EC_NMEA_Checksum: Int = -1056829437

        //
        /** Code: Invalid fixed coordinate. */
        const val EC_TRS_RtcmFixInv: Int = -1056763887
        /** Code: Invalid GPS-connection quality. */
        const val EC_TRS_BadGpsQual: Int = -1056763888
        /** Code: Missing 'System type'. */
        const val EC_TRS_RtcmWaitSys: Int = -1056763886
        /** Code: Invalid fixed coord.-range. */
        const val EC_TRS_RtcmFixRange: Int = -1056763885
        /** Code: Missing RTCM message 1023. */
        const val EC_TRS_RtcmNo1023: Int = -1056763884

        //
        /** Code: Projection system description not found. */
        const val EC_TRS_UnknownProj: Int = -1056763901
        /** Code: Empty reference system entry. */
        const val EC_TRS_RefsysEmpty: Int = -1056763899
        /** Code: Empty projection system parameter. */
        const val EC_TRS_ParamEmpty: Int = -1056763898
        /** Code: Reference system entry already exists. */
        const val EC_TRS_RefsysDupl: Int = -1056763897
        /** Code: Ellipsoid shift entry already exists. */
        const val EC_TRS_ShiftDupl: Int = -1056763895
        /** Code: Reference parameters entry already exists. */
        const val EC_TRS_ParamDupl: Int = -1056763894
        /** Code: Invalid reference system parameters. */
        const val EC_TRS_InvRefsys: Int = -1056763893
        /** Code: Ellipsoid entry already exists. */
        const val EC_TRS_EllipsDupl: Int = -1056763896
        /** Code: Empty ellipsoid entry. */
        const val EC_TRS_EllipsEmpty: Int = -1056763900
        /** Code: Ellipsoid shift parameters not found. */
        const val EC_TRS_InvShift: Int = -1056763891
        /** Code: Ellipsoid parameters not found. */
        const val EC_TRS_InvEllips: Int = -1056763892
        /** Code: Invalid system-system transformation data. */
        const val EC_TRS_InvParam: Int = -1056763889
        /** Code: Invalid complete projection system parameters. */
        const val EC_TRS_InvProj: Int = -1056763890
        /** Code: Projection system specific parameters not found. */
        const val EC_TRS_RefsysParam: Int = -1056763903
        /** Code: Invalid system or projection type or its description not found. */
        const val EC_TRS_InvProjType: Int = -1056763904
        /** Code: Coordinate scope too large. Differences < double epsilon. */
        const val EC_TRS_CoordScope: Int = -1056763902
    }

    //-----------------------------------------------------------------------------------------
    // Internal functions

    private external fun jniGetCoreErrorText(languageCode: String, errorCode: Int, param: String?): String?

    //-----------------------------------------------------------------------------------------
    // Public functions

    val hasError: Boolean get() {
        // Only the code counts, so a non-empty errorText with EC_Ok still means no error.
        return this.errorCode != EC_Ok
    }
    //
    fun getLibErrorText(language: Language? = null) {
        var lang: Language? = language
        // A null language is resolved on every call from the current default locale, so a locale
        // change takes effect without restarting.
        if (lang == null) lang = this.activeLanguage
        // Only German maps to "de". Every other Language value is looked up as "en".
        val cLanguage: String = if (lang == Language.German) "de" else "en" // Culture extension
        // A null native result becomes an empty string and overwrites any earlier text. errorCode
        // itself is left unchanged.
        this.errorText = this.jniGetCoreErrorText(cLanguage, errorCode, null).orEmpty()
    }
    //
    fun getLibErrorText(param: String, language: Language? = null) {
        var lang: Language? = language
        if (lang == null) lang = this.activeLanguage
        val cLanguage: String = if (lang == Language.German) "de" else "en" // Culture extension
        // Same lookup as above, but param is handed to the native side for the text.
        this.errorText = this.jniGetCoreErrorText(cLanguage, errorCode, param).orEmpty()
    }
    //
    val activeLanguage: Language get() {
        // The decision uses the country of the default locale, not its language. For example,
        // en_CH gives German, while de with an empty country gives English.
        val cLanguage: String = Locale.getDefault().country // Culture info: Language extension

        // uppercase() without a locale is locale-invariant, so lowercase country codes still
        // match.
        return when (cLanguage.uppercase()) {
            "DE", "AT", "CH", "LI" -> Language.German
            else -> Language.English
        }
    }
}
