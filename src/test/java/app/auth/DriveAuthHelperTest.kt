/*
 * Takes one Google account through sign-in, Drive authorization, saving as the backup account and
 * sign-out. At each step it asserts what the auth helper reports: the Google id, whether the Drive
 * scope is granted, the active account name, and whether an email counts as visible.
 */
package app.auth

import android.app.Activity
import android.content.Context
import app.data.AccountCache
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Sign in, authorize Drive, sign out: the account the backup engine sees at each step. */
@RunWith(RobolectricTestRunner::class)
class DriveAuthHelperTest {
    @Test
    fun signInThenDriveAuthorizationThenSignOut() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Before any sign-in, the helper reports no id.
        assertNull(DriveAuthHelper.getGoogleId(activity))

        val client = GoogleSignIn.getClient(activity, GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build())
        val account = GoogleSignIn.getSignedInAccountFromIntent(client.signInIntent).result
        // After sign-in the helper must report the account's own id, while Drive access is not yet
        // granted.
        assertEquals(account.id, DriveAuthHelper.getGoogleId(activity))
        assertFalse(DriveAuthHelper.hasDriveScope(GoogleSignIn.getLastSignedInAccount(activity)))

        // authorize must add the Drive scope to the account GoogleSignIn reports as last signed
        // in.
        DriveAuthHelper.authorize(activity, account)
        assertTrue(DriveAuthHelper.hasDriveScope(GoogleSignIn.getLastSignedInAccount(activity)))

        // The Drive account is the one saved after authorization; another signed-in account hides it.
        AccountCache.getInstance(activity).saveAccount(account.email, account.id)
        assertEquals(account.email, DriveAuthHelper.getActiveAccountName(activity))
        assertEquals(true, DriveAuthHelper.checkAccountVisibility(activity, account.email))
        assertEquals(false, DriveAuthHelper.checkAccountVisibility(activity, "someone.else@localhost"))

        // After sign-out, the id, the active name and the saved email's visibility all disappear,
        // although AccountCache saved the account earlier.
        DriveAuthHelper.signOut(activity)
        assertNull(DriveAuthHelper.getGoogleId(activity))
        assertNull(DriveAuthHelper.getActiveAccountName(activity))
        // The upcast makes Kotlin choose a Context-typed overload of checkAccountVisibility when a
        // more specific one is also declared.
        assertEquals(false, DriveAuthHelper.checkAccountVisibility(activity as Context, account.email))
    }
}
