// Stand-in for Google User Messaging Platform (user-messaging-platform), which is not served here: the consent servers cannot be reached, so an update request fails and no form is ever available.
package com.google.android.ump;

import android.app.Activity;

public interface ConsentForm {
    void show(Activity activity, OnConsentFormDismissedListener listener);

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
