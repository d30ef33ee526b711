/*
 * Records the distinct, non-empty file UUIDs of the given files as local-only page deletions
 * through the repository.
 */
package app.sync.repo

import ai.file.model.AiFile

internal class RecordPagesBlock(
    private val repo: SyncLocalOnlyDeletionRepo,
    private val accountUuid: String,
    private val documents: List<AiFile>
) {
    suspend operator fun invoke() {
        repo.upsertDeletions(accountUuid, "page", documents.mapNotNull { page ->
            page.fileUuid.takeIf { it.isNotEmpty() }
        }.distinct())
    }
}
