/*
 * Flushes the record's folder, document and page UUIDs in chunks, inserts a
 * publish_document_page_delete batch for the documents, then builds remote delete entries for
 * documents and folders and enqueues them together.
 */
package app.sync.repo

internal class RecordCloudDeleteAction(
    private val repo: RemoteOperations,
    private val recordUuid: String,
    private val plan: SyncDeletionFacts
) {
    suspend operator fun invoke() {
        val folderUuids = plan.folderUuids
        val docUuids = plan.docUuids
        val pageUuids = plan.pageUuids

        repo.flushInChunks(recordUuid, "folder", folderUuids)
        repo.flushInChunks(recordUuid, "document", docUuids)
        repo.flushInChunks(recordUuid, "page", pageUuids)

        repo.insertChunked(recordUuid, "publish_document_page_delete", docUuids)

        val folderEntries = repo.createEntries(
            uuids = folderUuids,
            accountId = recordUuid,
            actionType = "delete_remote_folder"
        )

        val docEntries = repo.createEntries(
            uuids = docUuids,
            accountId = recordUuid,
            actionType = "delete_remote_document"
        )

        // Document entries come ahead of folder entries in the single list passed to enqueue.
        repo.folderDao.enqueue(docEntries + folderEntries)
    }
}
