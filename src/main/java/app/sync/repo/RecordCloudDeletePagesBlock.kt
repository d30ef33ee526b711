/*
 * Records a cloud page delete by flushing the file uuids in chunks under the "page" type, then
 * enqueueing one publish entry for the folder.
 */
package app.sync.repo

import ai.file.model.AiFile

class RecordCloudDeletePagesBlock(
    private val repo: RemoteOperations,
    private val pageName: String,
    private val documentIds: List<AiFile>,
    private val folderId: String,
    private val timestamp: Long
) {
    suspend operator fun invoke() {
        // Empty uuids become null and are dropped, and duplicates are removed, so each id is
        // passed only once.
        val lIds = documentIds.mapNotNull { it.fileUuid.ifEmpty { null } }.distinct()
        repo.flushInChunks(pageName, "page", lIds)
        val entries = listOf(repo.newEntry(timestamp, pageName, "publish_document_page_delete", folderId))
        repo.folderDao.enqueue(entries)
    }
}
