/*
 * Records the deletion of several documents for an account: it notes them in the legacy store,
 * resets their restore states and uploads them by document UUID.
 */
package app.sync

import android.content.Context
import ai.file.model.AiDocument
import app.sync9.Sync3Repositories

internal class RecordCloudDeleteTimestamps(
    private val deletedItems: List<AiDocument>,
    private val context: Context,
) : suspend (String, Sync3Repositories) -> Unit {
    override suspend fun invoke(accountEmail: String, repositories: Sync3Repositories) {
        val remote = repositories.legacyStore
        // A blank email skips only the legacy-store record; the reset and upload still run.
        if (!accountEmail.isBlank()) {
            remote.recordDeletes(accountEmail, deletedItems)
        }
        val restore = repositories.stateStore
        // Restore states are keyed by docUuid, as is the upload below.
        val ids = deletedItems.map { it.docUuid }
        restore.resetRestoreStates(
            accountEmail,
            ids,
        )
        Sync3.uploadCollection(
            context,
            accountEmail,
            repositories,
            deletedItems.map { it.docUuid },
        )
    }
}
