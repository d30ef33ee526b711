// Stand-in for GoogleAccountCredential (com.google.api-client:google-api-client-android, not served
// here). There is no Google account service on this machine: the access token is a local one naming
// the selected account, which the Drive replacement server (stubs/driveserver) accepts and uses to
// keep each account's files apart.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GoogleAccountCredential implements HttpRequestInitializer {
    public static final String TOKEN_PREFIX = "local-token:";

    private final Context context;
    private final String scope;
    private Account selectedAccount;

    public GoogleAccountCredential(Context context, String scope) {
        this.context = context.getApplicationContext();
        this.scope = scope;
    }

    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        List<String> list = new ArrayList<>(scopes);
        return new GoogleAccountCredential(context, "oauth2: " + String.join(" ", list));
    }

    public final Context getContext() {
        return context;
    }

    public final String getScope() {
        return scope;
    }

    public final GoogleAccountCredential setSelectedAccount(Account account) {
        selectedAccount = account;
        return this;
    }

    public final GoogleAccountCredential setSelectedAccountName(String accountName) {
        // Any name, even one not on the device, becomes an account of type com.google; the library
        // looks the name up in AccountManager and keeps null when none matches.
        selectedAccount = accountName == null ? null : new Account(accountName, "com.google");
        return this;
    }

    public final Account getSelectedAccount() {
        return selectedAccount;
    }

    public final String getSelectedAccountName() {
        return selectedAccount == null ? null : selectedAccount.name;
    }

    public String getToken() throws IOException {
        if (selectedAccount == null) throw new IOException("no account selected");
        return TOKEN_PREFIX + selectedAccount.name;
    }

    @Override
    public void initialize(HttpRequest request) throws IOException {
        // The header is set once here, with no retry on a 401 reply; the library installs an
        // interceptor that fetches the token for each request and drops and retries it on a 401.
        request.getHeaders().setAuthorization("Bearer " + getToken());
    }
}
