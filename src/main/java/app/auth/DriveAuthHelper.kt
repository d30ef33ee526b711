package app.auth

import android.app.Activity
import android.content.Context
import app.data.AccountCache
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope

/**
 * The Google account behind cloud backup: who is signed in (Google Sign-In), which account Drive was
 * authorized for (the name saved in [AccountCache]), and the Drive scope the backup needs.
 */
object DriveAuthHelper {

    const val REQUEST_AUTHORIZE_DRIVE = 1002

    /** Backup only touches the files it made itself. */
    val driveScope = Scope("https://www.googleapis.com/auth/drive.file")

    /** The signed-in Google account's id, or null when nobody is signed in. */
    fun getGoogleId(context: Context): String? =
        GoogleSignIn.getLastSignedInAccount(context.applicationContext)?.id

    fun getEmail(context: Context): String? =
        GoogleSignIn.getLastSignedInAccount(context.applicationContext)?.email

    fun getSignedInAccount(context: Context): String? = getGoogleId(context)

    /** The account name Drive was authorized for; blank counts as none. */
    fun getStoredAccountName(context: Context): String? =
        AccountCache.getInstance(context.applicationContext).getEmail()?.takeIf { it.isNotBlank() }

    fun storedAccountName(context: Context): String? = getStoredAccountName(context)

    /** The stored account while a Google account is still signed in, else null. */
    fun getActiveAccountName(context: Context): String? {
        if (GoogleSignIn.getLastSignedInAccount(context.applicationContext) == null) return null
        return getStoredAccountName(context)
    }

    /**
     * Whether the Google account named [accountName] can still be used on this device: false when
     * another account or none is signed in.
     */
    fun checkAccountVisibility(context: Context, accountName: String): Boolean? {
        val account = GoogleSignIn.getLastSignedInAccount(context.applicationContext) ?: return false
        return account.email.equals(accountName, ignoreCase = true)
    }

    fun accountAvailable(context: Context, accountName: String): Boolean? = checkAccountVisibility(context, accountName)

    fun hasDriveScope(account: GoogleSignInAccount?): Boolean = GoogleSignIn.hasPermissions(account, driveScope)

    /** Asks the user to let the app use Drive with [account]; the answer comes back to [activity]. */
    fun authorize(activity: Activity, account: GoogleSignInAccount) {
        GoogleSignIn.requestPermissions(activity, REQUEST_AUTHORIZE_DRIVE, account, driveScope)
    }

    /** Drops the Google sign-in, so the next backup needs a fresh sign-in and Drive authorization. */
    fun refreshAuth(context: Context) {
        signOut(context)
    }

    fun signOut(context: Context) {
        GoogleSignIn.getClient(context.applicationContext, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut()
    }
}
