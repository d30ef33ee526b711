package sync.remote

import app.dblock.isDbLock
import app.drive2.DriveFileInfo
import app.sync.manifest.Document
import app.sync.manifest.Folder
import app.sync.manifest.blobFileIdsOf
import app.sync10.DocResult
import app.sync10.SyncResult
import app.sync5.SyncDelta

/**
 * Applies the outcome of a sync to this remote record: confirmed deletions are removed,
 * successful uploads are added, and blobs of deleted documents that no kept document
 * still references are dropped.
 */
fun RemoteRecord.pruneUnreferenced(
    delta: SyncDelta,
    result: SyncResult,
    additionalProtectedBlobFileIds: Set<String>,
): RemoteRecord {
    // Linked maps keep the prior order. Survivors and replaced entries stay in place, and new
    // entries go last.
    val remoteFoldersByUuid = folders.associateByTo(LinkedHashMap<String, Folder>()) { it.uuid }
    val remoteDocsByUuid = docs.associateByTo(LinkedHashMap<String, Document>()) { it.uuid }
    val remoteBlobsByFileId = blobs.associateByTo(LinkedHashMap<String, DriveFileInfo>()) { it.id }

    // Blob file ids that belonged to documents removed below.
    val deletedDocBlobFileIds = LinkedHashSet<String>()

    val pushResult = result.push
    val deleteResult = pushResult.deleteResult
    val push = delta.push

    // Pending deletes are only applied when the delete result passes and its counts
    // match the pending folder and document deletes.
    if (deleteResult.hasNoChanges() &&
        deleteResult.folderCount == push.deleteRemoteFolders.size &&
        deleteResult.docCount == push.deleteRemoteDocs.size
    ) {
        // Deletions run before success results, so a document deleted and re-uploaded in one sync
        // is kept.
        push.deleteRemoteDocs.forEach { pushDelete ->
            remoteDocsByUuid.remove(pushDelete.uuid)?.let { doc ->
                blobFileIdsOf(doc.pages)?.let { deletedDocBlobFileIds.addAll(it) }
            }
        }
        push.deleteRemoteFolders.forEach { pushDelete ->
            remoteFoldersByUuid.remove(pushDelete.uuid)
        }
    }

    pushResult.folderResults.forEach { folderResult ->
        if (folderResult is app.sync10.FolderResult.FolderSuccess) {
            remoteFoldersByUuid[folderResult.folderUuid] = folderResult.remoteMeta
        }
    }
    pushResult.documentResults.forEach { docResult ->
        if (docResult is DocResult.DocSuccess) {
            remoteDocsByUuid[docResult.docUuid] = docResult.remoteMeta
            // Uploaded blob entries are added even when the pending deletes above were skipped.
            docResult.uploadedBlobs.forEach { uploadedBlob ->
                remoteBlobsByFileId[uploadedBlob.fileId] = DriveFileInfo(
                    uploadedBlob.fileId,
                    uploadedBlob.fileId,
                    uploadedBlob.md5sum,
                    uploadedBlob.sizeBytes,
                    emptyList(),
                )
            }
        }
    }

    // Blobs still referenced by any remaining document.
    val referencedBlobFileIds = remoteDocsByUuid.values.asSequence()
        .flatMap { doc -> doc.pages }
        .flatMap { page -> listOfNotNull(page.origin, page.result) }
        .map { blob -> blob.fileId }
        .toCollection(HashSet())

    // Only blobs of documents deleted here are dropped, and only if nothing references them. For
    // example, if a deleted doc used f1 and f2 and a kept doc uses f2, only f1 goes.
    for (fileId in deletedDocBlobFileIds.filter { it !in referencedBlobFileIds }) {
        remoteBlobsByFileId.remove(fileId)
    }

    // These are removed whether or not the counts matched, and even if a document still references
    // them.
    for (fileId in deleteResult.deletedBlobFileIds) {
        remoteBlobsByFileId.remove(fileId)
    }

    // Additionally protected blobs and DB lock blobs stay.
    for (fileId in pushResult.cleanup.staleBlobFileIds) {
        // Only this loop honours the protected set. The two loops above remove their ids
        // regardless.
        if (additionalProtectedBlobFileIds.contains(fileId)) continue
        val blob = remoteBlobsByFileId[fileId]
        // An id with no entry falls through, and removing it does nothing.
        if (blob != null && blob.isDbLock()) continue
        remoteBlobsByFileId.remove(fileId)
    }

    return RemoteRecord(
        folders = remoteFoldersByUuid.values.toList(),
        docs = remoteDocsByUuid.values.toList(),
        blobs = remoteBlobsByFileId.values.toList(),
    )
}
