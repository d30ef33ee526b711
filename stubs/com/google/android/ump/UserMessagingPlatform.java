// Stand-in for Google User Messaging Platform (user-messaging-platform), which is not served here: the consent servers cannot be reached, so an update request fails and no form is ever available.
package com.google.android.ump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
    private static final ConsentInformation INFORMATION = new ConsentInformation();

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return INFORMATION;
    }

    /** No form can be loaded: the failure listener hears it. */
    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener success,
            OnConsentFormLoadFailureListener failure) {
        new Handler(Looper.getMainLooper()).post(() ->
                failure.onConsentFormLoadFailure(new FormError(FormError.INTERNET_ERROR, "Consent form unavailable")));
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm form);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }
}
