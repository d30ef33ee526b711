package app.sync9

import android.accounts.Account
import android.content.Context
import app.auth.DriveAuthHelper
import app.drive.sync.DriveEndpoint
import app.sync.errors.AccountUnavailableException
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import pdf.scanner.scannerapp.free.pdfscanner.R

/**
 * The Drive service for the account Drive was authorized for (the stored account name). The
 * service is cached per account name.
 */
object GoogleDriveService {

    private var cachedAccountName: String? = null
    private var cachedDrive: Drive? = null

    /**
     * A drive.file credential for the stored account. Throws AccountUnavailableException when no
     * account is stored or the stored one is no longer signed in.
     */
    @JvmStatic
    fun getGoogleAccountCredential(context: Context): GoogleAccountCredential {
        val appContext = context.applicationContext
        // As LazyProvider kind 4: only an explicit false from accountAvailable refuses the name.
        val name = DriveAuthHelper.storedAccountName(appContext)
            ?: throw AccountUnavailableException("sync3 remote client unavailable (no stored account)", null)
        if (DriveAuthHelper.accountAvailable(appContext, name) == false) {
            throw AccountUnavailableException("sync3 remote client unavailable (stored account missing)", null)
        }
        val account = Account(name, "com.google")
        return GoogleAccountCredential.usingOAuth2(
            appContext,
            setOf("https://www.googleapis.com/auth/drive.file"),
        ).setSelectedAccount(account)
    }

    @JvmStatic
    @Synchronized
    fun get(context: Context): Drive {
        val appContext = context.applicationContext
        val credential = getGoogleAccountCredential(appContext)
        val accountName = credential.selectedAccountName
        cachedDrive?.let { if (cachedAccountName == accountName) return it }
        val drive = Drive.Builder(NetHttpTransport(), GsonFactory.getDefaultInstance(), credential)
            .setRootUrl(DriveEndpoint.rootUrl(appContext))
            .setApplicationName(appContext.getString(R.string.app_name))
            .build()
        cachedDrive = drive
        cachedAccountName = accountName
        return drive
    }
}
