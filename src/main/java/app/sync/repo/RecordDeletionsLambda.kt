/*
 * Queues remote delete operations for the facts' folders and documents, plus a page-delete publish
 * keyed by document UUID, then upserts matching folder and document deletion entries for the
 * account.
 */
package app.sync.repo

internal class RecordDeletionsLambda(
    private val repo: SyncLocalOnlyDeletionRepo,
    private val accountId: String,
    private val facts: SyncDeletionFacts,
) {
    suspend operator fun invoke() {
        repo.recordInChunks(accountId, "delete_remote_folder", facts.folderUuids)
        repo.recordInChunks(accountId, "delete_remote_document", facts.docUuids)
        repo.recordInChunks(accountId, "publish_document_page_delete", facts.docUuids)
        repo.upsertDeletions(accountId, "folder", facts.folderUuids)
        repo.upsertDeletions(accountId, "document", facts.docUuids)
    }
}
