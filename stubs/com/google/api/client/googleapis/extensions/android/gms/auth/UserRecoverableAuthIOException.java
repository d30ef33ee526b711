// Stand-in for UserRecoverableAuthIOException (com.google.api-client:google-api-client-android, not
// served here): an authorization the user can still grant. The local GoogleAccountCredential stand-in
// never raises it; the sync engine's error rules name it.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.content.Intent;

import java.io.IOException;

public class UserRecoverableAuthIOException extends IOException {
    private final Intent intent;

    public UserRecoverableAuthIOException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public final Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
