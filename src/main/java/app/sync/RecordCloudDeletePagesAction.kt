/*
 * Invoking it schedules a sync in the account's legacy store for the deleted document and its
 * deleted pages.
 */
package app.sync

import ai.file.model.AiDocument
import ai.file.model.AiFile
import app.sync9.Sync3Repositories

internal class RecordCloudDeletePagesAction(
    private val deletedItem: AiDocument,
    private val pageDeletes: List<AiFile>,
) : suspend (String, Sync3Repositories) -> Unit {
    override suspend fun invoke(accountEmail: String, repositories: Sync3Repositories) {
        val remote = repositories.legacyStore
        // Pages are passed as their file UUIDs, kept in list order.
        remote.scheduleSync(
            accountEmail,
            deletedItem,
            pageDeletes.map { it.fileUuid },
        )
    }
}
