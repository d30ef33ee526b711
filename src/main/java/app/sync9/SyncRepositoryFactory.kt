/*
 * Builds a RemoteRecordManager for one Google account, passing the Drive service and credential as
 * lambdas evaluated on each call.
 */
package app.sync9

import android.content.Context
import sync.remote.RemoteRecordManager

object SyncRepositoryFactory {

    @JvmStatic
    fun createRepository(context: Context, googleId: String): RemoteRecordManager {
        // The application context lets the manager and its lambdas avoid holding the caller's
        // context.
        val appContext = context.applicationContext
        return RemoteRecordManager(
            context = appContext,
            googleId = googleId,
            driveProvider = { GoogleDriveService.get(appContext) },
            driveCredentialProvider = { GoogleDriveService.getGoogleAccountCredential(appContext) }
        )
    }
}
