package de.eltarix.lib.utils.rapi

/**
 * Class to return internal error information from RApi.
 */
data class RApiError (var errorCode: Int = 0,
                      var errorText: String = "",
                      var pibError: Int = 0) {

    /**
     * True if the error is a AccessDenied error.
     */
    val hasAccessDeniedError: Boolean
        get() {
            // Access denied may come from either code field.
            return (this.errorCode == EC_InvalidRights) ||
                    (this.pibError == PEC_AccessDenied)
        }

    /**
     * True if the error is a real one.
     */
    val hasError: Boolean
        get() {
            // Only errorCode decides. A pibError with errorCode EC_Ok does not count as an error.
            return (this.errorCode != EC_Ok)
        }

    /**
     * True if the error is a any error in the context of HTTP-connects.
     */
    val hasHttpConnectError: Boolean
        get() {
            var rc = false
            // Only these five pibError codes count; PEC_AccessDenied and PEC_LicInvalid return
            // false.
            when (this.pibError) {
                PEC_Https,
                PEC_Socket,
                PEC_ConnectFailed,
                PEC_CheckFailed,
                PEC_HttpsHandshake -> {
                    rc = true
                }
            }
            return rc
        }

    /**
     * Named companion, so constants are reachable as RApiError.EC_Ok or
     * RApiError.DbErrorCodes.EC_Ok.
     */
    companion object DbErrorCodes {
        const val EC_Ok = 0
        const val EC_Internal = 100
        const val EC_Database = 101
        const val EC_ItemNotFound = 102
        const val EC_ItemExists = 103
        const val EC_BearerExpired = 106
        const val EC_BearerInvalid = 107
        const val EC_DeviceInvalid = 108
        const val EC_FieldRequired = 111
        const val EC_FieldUnique = 112
        const val EC_UploadRange = 113
        const val EC_UploadFTemp = 114
        const val EC_UploadFStat = 115
        const val EC_UploadTarget = 116
        const val EC_InvalidRights = 117
        const val EC_InvalidData = 118
        const val EC_ForeignKey = 119
        // additionally defined in app
        const val EC_EMailValidate = 120    // Validation error of Email
        const val EC_HTTP_Call = 121        // Error due to http call

        // PibLogErrors
        const val PEC_CheckFailed = -1073741817
        const val PEC_LicInvalid = -1073741819
        const val PEC_AccessDenied = -1056960510
        const val PEC_Socket = -1056960495
        const val PEC_ConnectFailed = -1056960490
        const val PEC_Https = -1056960488
        const val PEC_HttpsHandshake = -1056960487

        // Application specific errors
        const val EC_AppSpecific = 1000     //Application specific errors >= 1000
        /**
         * Offsets from 1000, so EC_AppInvParam is 1000, EC_HttpConnect 1001 and EC_UnknownDbUser
         * 1002.
         */
        const val EC_AppInvParam = EC_AppSpecific + 0
        const val EC_HttpConnect = EC_AppSpecific + 1

        const val EC_UnknownDbUser = EC_AppSpecific + 2
    }
}
