package de.eltarix.lib.core.http

//-----------------------------------------------------------------------------------------
data class HttpErrorInfo(
        var statusCode: Int,
        var errorCode: Int,
        var errorText: String = "")
{
    //-----------------------------------------------------------------------------------------
    // Constants
    companion object Constants {
        //
        const val SC_BadRequest: Int = 400
        /**
         * hasError treats only exactly 200 as success, so 201 or 204 also count as errors. Any
         * errorCode other than EC_Ok is an error even when the status is 200.
         */
        const val SC_HttpOK: Int = 200
        /**
         * 999 lies outside the 100..599 range defined for HTTP status codes, so it cannot be
         * confused with a real server status.
         */
        const val SC_Invalid: Int = 999
        const val SC_Forbidden: Int = 403
        const val SC_MethodNotAllowed: Int = 405
        const val SC_NotFound: Int = 404
        /**
         * 900 is also outside the HTTP status range. It is kept apart from the EC_ values, which
         * are internal codes and must not be sent as HTTP status.
         */
        const val SC_ProprietaryError: Int = 900
        /**
         * Only the base value of the 3xx range is named here.
         */
        const val SC_Redirect: Int = 300
        /**
         * Only the base value of the 5xx range is named. EC_Internal is the matching internal
         * code.
         */
        const val SC_ServerError: Int = 500
        const val SC_Unauthorized: Int = 401
        //
        //-----------------------------------------------------------------------------------------
        // memo: The 'ec' values are especially for internal codes.
        //       These codes must not be used as HTTP and transfered!

        // Special NO-error code

        /** Code: No error in HTTP */
        const val EC_Ok: Int = 0

        // Special internal application-codes

        /** Code: Internal server error (500). */
        const val EC_Internal: Int = 100
        /** Code: Database error. */
        const val EC_Database: Int = 101
        /** Code: Entity not found. */
        const val EC_ItemNotFound: Int = 102
        /** Code: Entity already exists. */
        const val EC_ItemExists: Int = 103

        // Special application-codes

        /** Code: The bearer token has expired. */
        const val EC_BearerExpired: Int = 106
        /** Code: The bearer token is invalid. */
        const val EC_BearerInvalid: Int = 107
        /** Code: A device is given, but the company or location is incorrect. */
        const val EC_DeviceInvalid: Int = 108

        /** Code: A required field is missing/not set. */
        const val EC_FieldRequired: Int = 111
        /** Code: Unique name exists twice. */
        const val EC_FieldUnique: Int = 112

        /** Code: File size outside scope. */
        const val EC_UploadRange: Int = 113
        /** Code: File not available. */
        const val EC_UploadFTemp: Int = 114
        /** Code: No read permission or file error. */
        const val EC_UploadFStat: Int = 115
        /** Code: Target filename already exists. */
        const val EC_UploadTarget: Int = 116

        /** Code: Operation not allowed for this (other) user. */
        const val EC_InvalidRights: Int = 117
        /** Code: Data could not be stored. */
        const val EC_InvalidData: Int = 118
        /** Code: Invalid key relation. */
        const val EC_ForeignKey: Int = 119
        /** Code: Email was not validated or does not exist. */
        const val EC_EMailValidate: Int = 120

        //
        //------------------------------------------------------------------------------------
        //
        const val EC_AppSpecific: Int = 1000
        //
        //------------------------------------------------------------------------------------
    }
    //-----------------------------------------------------------------------------------------
    // Public functions

    val hasError: Boolean get() { return (SC_HttpOK != this.statusCode) || (this.errorCode != EC_Ok) }
}
