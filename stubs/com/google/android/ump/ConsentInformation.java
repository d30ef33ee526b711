// Stand-in for Google User Messaging Platform (user-messaging-platform), which is not served here: the consent servers cannot be reached, so an update request fails and no form is ever available.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    public static final int UNKNOWN = 0;
    public static final int NOT_REQUIRED = 1;
    public static final int REQUIRED = 2;
    public static final int OBTAINED = 3;

    ConsentInformation() {
    }

    /** Nothing was ever learned from the consent servers. */
    public int getConsentStatus() {
        return UNKNOWN;
    }

    public boolean isConsentFormAvailable() {
        return false;
    }

    /** The request cannot reach the consent servers: the failure listener hears it. */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure) {
        new Handler(Looper.getMainLooper()).post(() ->
                failure.onConsentInfoUpdateFailure(new FormError(FormError.INTERNET_ERROR, "Consent servers unreachable")));
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }
}
