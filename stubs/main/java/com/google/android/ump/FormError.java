// Stand-in for the User Messaging Platform consent SDK (com.google.android.ump:user-messaging-platform, not served): an error of a consent request or form.
package com.google.android.ump;

public final class FormError {
    private final int mErrorCode;
    private final String mMessage;

    FormError(int errorCode, String message) {
        mErrorCode = errorCode;
        mMessage = message;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public static final class ErrorCode {
        public static final int INVALID_OPERATION = 3;

        private ErrorCode() {
        }
    }
}
