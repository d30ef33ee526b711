// Stand-in for Google Sign-In (com.google.android.gms:play-services-auth). There is no Google account
// service here: a sign-in always succeeds with one local account (id and e-mail from the
// "gms_signin" preferences "account_id"/"account_email", else the defaults below), and granted
// scopes are kept in the same preferences so that the app's own Drive code runs.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public final class GoogleSignIn {
    private static final String PREFS = "gms_signin";
    private static final String DEFAULT_ID = "100000000000000000001";
    private static final String DEFAULT_EMAIL = "user@localhost";

    private GoogleSignIn() {
    }

    /** The application context of the last call that gave one; the sign-in intent is answered with it. */
    private static volatile Context appContext;

    private static SharedPreferences prefs(Context context) {
        appContext = context.getApplicationContext();
        return appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        prefs(context);
        return new GoogleSignInClient(context, options);
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        prefs(activity);
        return new GoogleSignInClient(activity, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences p = prefs(context);
        if (!p.getBoolean("signed_in", false)) return null;
        Set<Scope> scopes = new LinkedHashSet<>();
        for (String s : p.getStringSet("scopes", Collections.emptySet())) scopes.add(new Scope(s));
        return new GoogleSignInAccount(p.getString("account_id", DEFAULT_ID),
                p.getString("account_email", DEFAULT_EMAIL), "Local user", scopes);
    }

    /** Answers the sign-in intent: the local account, signed in with the scopes it asked for. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        Context context = appContext;
        if (context == null) throw new IllegalStateException("no sign-in client was made");
        Set<String> scopes = new HashSet<>(prefs(context).getStringSet("scopes", Collections.emptySet()));
        String[] asked = data == null ? null : data.getStringArrayExtra(GoogleSignInClient.EXTRA_SCOPES);
        if (asked != null) scopes.addAll(Arrays.asList(asked));
        prefs(context).edit().putBoolean("signed_in", true).putStringSet("scopes", scopes).commit();
        return Tasks.forResult(getLastSignedInAccount(context));
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        if (account == null) return false;
        return account.getGrantedScopes().containsAll(Arrays.asList(scopes));
    }

    /** Grants the scopes to the signed-in account at once (there is no consent screen here). */
    public static void requestPermissions(Activity activity, int requestCode, GoogleSignInAccount account, Scope... scopes) {
        Set<String> granted = new HashSet<>(prefs(activity).getStringSet("scopes", Collections.emptySet()));
        for (Scope s : scopes) granted.add(s.getScopeUri());
        prefs(activity).edit().putBoolean("signed_in", true).putStringSet("scopes", granted).commit();
        // As the real API, the answer comes back to the activity under requestCode (here the consent
        // screen has nothing to ask: the scopes are granted above).
        Intent consent = new Intent(GoogleSignInClient.ACTION_SIGN_IN);
        String[] asked = new String[scopes.length];
        for (int i = 0; i < scopes.length; i++) asked[i] = scopes[i].getScopeUri();
        consent.putExtra(GoogleSignInClient.EXTRA_SCOPES, asked);
        try {
            activity.startActivityForResult(consent, requestCode);
        } catch (android.content.ActivityNotFoundException e) {
            // No screen answers it on this device: the grant above stands.
        }
    }

    static void clear(Context context) {
        prefs(context).edit().remove("signed_in").remove("scopes").commit();
    }
}
