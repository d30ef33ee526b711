// Stand-in for Google Sign-In (com.google.android.gms:play-services-auth): starts and ends a sign-in.
// The sign-in intent carries no screen of its own: GoogleSignIn.getSignedInAccountFromIntent
// answers it with the local account.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * The sign-in intent here opens no screen, unlike the library's, which opens Google's account
 * picker; silentSignIn, signOut and revokeAccess finish at once on local preferences, and
 * revokeAccess does just what signOut does.
 */
public class GoogleSignInClient {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String EXTRA_SCOPES = "scopes";

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context.getApplicationContext();
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(ACTION_SIGN_IN);
        String[] scopes = new String[options.getScopes().size()];
        int i = 0;
        for (com.google.android.gms.common.api.Scope s : options.getScopes()) scopes[i++] = s.getScopeUri();
        intent.putExtra(EXTRA_SCOPES, scopes);
        return intent;
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account == null) return Tasks.forException(new ApiException(new Status(4, "SIGN_IN_REQUIRED")));
        return Tasks.forResult(account);
    }

    public Task<Void> signOut() {
        GoogleSignIn.clear(context);
        return Tasks.forResult(null);
    }

    public Task<Void> revokeAccess() {
        GoogleSignIn.clear(context);
        return Tasks.forResult(null);
    }
}
