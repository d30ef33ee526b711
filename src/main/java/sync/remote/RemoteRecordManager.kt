package sync.remote

import android.content.Context
import app.drive.sync.DriveClient
import app.drive.sync.storageQuotaContinuation
import app.drive2.DriveStorageQuota
import app.sync.network.DriveStatus
import app.sync.network.NetworkGate
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.services.drive.Drive

/**
 * Drive access for one signed-in account. Every call goes through [driveClient], which builds and
 * caches the Drive service for the account selected on the credential.
 */
class RemoteRecordManager(
    val context: Context,
    val googleId: String,
    private val driveProvider: () -> Drive,
    private val driveCredentialProvider: () -> GoogleAccountCredential,
) {
    internal val driveClient = DriveClient(
        context,
        { driveCredentialProvider().selectedAccount ?: error("sync3 drive account missing") },
        // A failed call is retried only while the active network is allowed for Drive traffic.
        { NetworkGate.isActiveNetworkAllowed(context, DriveStatus.DRIVE_FAILURE) }
    )

    suspend fun fetchQuota(): DriveStorageQuota = driveClient.storageQuotaContinuation()

    /**
     * Bytes held by this app's files on Drive: the sizes of all untrashed files inside the app's
     * folders (the drive.file scope only shows files this app created).
     */
    suspend fun calculateUsedBytes(): Long {
        val folderIds = driveClient.fetchAllFolders().map { it.id }
        return folderIds.chunked(PARENTS_PER_QUERY).sumOf { parents ->
            driveClient.fetchFilesInParents("usedBytes", null, parents).sumOf { it.sizeBytes }
        }
    }

    private companion object {
        // Keeps the "'a' in parents or ..." query well below Drive's query length limit.
        const val PARENTS_PER_QUERY = 50
    }
}
