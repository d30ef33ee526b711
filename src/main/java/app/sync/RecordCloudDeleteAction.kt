/*
 * Records a deleted folder for an account: it logs the delete in the legacy store, resets restore
 * states for the collected titles, then uploads the folder.
 */
package app.sync

import android.content.Context
import ai.file.model.MelbeNo
import app.sync9.Sync3Repositories

internal class RecordCloudDeleteAction(
    private val deleteRecord: MelbeNo,
    private val context: Context,
) : suspend (String, Sync3Repositories) -> Unit {
    override suspend fun invoke(accountEmail: String, repositories: Sync3Repositories) {
        val remote = repositories.legacyStore
        // A blank email skips only the legacy-store delete; the reset and upload below still run.
        if (!accountEmail.isBlank()) {
            remote.deleteRecord(
                accountEmail,
                deleteRecord,
            )
        }
        val restore = repositories.stateStore
        // collectTitles fills this set from the delete record, so repeated titles collapse.
        val restoreDocUuids = buildSet { Sync3.collectTitles(this, deleteRecord) }
        restore.resetRestoreStates(
            accountEmail,
            restoreDocUuids,
        )
        Sync3.uploadCollection(
            context,
            accountEmail,
            repositories,
            listOf(deleteRecord.folderUuid),
        )
    }
}
