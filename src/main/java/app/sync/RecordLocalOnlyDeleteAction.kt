/*
 * Records a folder deleted only on this device: it writes deletion facts derived from the folder,
 * resets restore states for its collected titles, then uploads the folder.
 */
package app.sync

import androidx.room.withTransaction
import android.content.Context
import ai.file.model.MelbeNo
import app.sync.repo.RecordDeletionsLambda
import app.sync.repo.factsFromFolder
import app.sync9.Sync3Repositories

internal class RecordLocalOnlyDeleteAction(
    private val localDelete: MelbeNo,
    private val context: Context,
) : suspend (String, Sync3Repositories) -> Unit {
    override suspend fun invoke(accountEmail: String, repositories: Sync3Repositories) {
        val value = repositories.pendingStore
        // With a blank email no facts are written, yet the reset and upload still run.
        if (!accountEmail.isBlank()) {
            // Room's transaction commits all facts from the folder together or none of them.
            value.database.withTransaction {
                RecordDeletionsLambda(value, accountEmail, localDelete.factsFromFolder()).invoke()
            }
        }
        val restore = repositories.stateStore
        val collection = buildSet { Sync3.collectTitles(this, localDelete) }
        restore.resetRestoreStates(
            accountEmail,
            collection,
        )
        Sync3.uploadFolders(
            context,
            accountEmail,
            repositories,
            listOf(localDelete.folderUuid),
        )
    }
}
