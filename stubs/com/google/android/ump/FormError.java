// Stand-in for Google User Messaging Platform (user-messaging-platform), which is not served here: the consent servers cannot be reached, so an update request fails and no form is ever available.
package com.google.android.ump;

public class FormError {
    public static final int INTERNET_ERROR = 2;

    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
