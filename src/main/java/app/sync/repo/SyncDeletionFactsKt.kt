/*
 * Gathers deletion facts from a folder tree or a document list by walking documents and their
 * pages, skipping empty UUIDs, and returning read-only list snapshots.
 */
package app.sync.repo

import ai.file.model.AiDocument
import ai.file.model.MelbeNo

internal fun MelbeNo.factsFromFolder(): SyncDeletionFacts {
    val folderUuids = ArrayList<String>()
    val docUuids = ArrayList<String>()
    val pageUuids = ArrayList<String>()
    // Recursion fills the three shared lists depth-first: a folder's own UUID, then its documents
    // and pages, then each child subtree.
    collectFolderFacts(folderUuids, docUuids, pageUuids, this)
    return SyncDeletionFacts(folderUuids.toList(), docUuids.toList(), pageUuids.toList())
}

internal fun List<AiDocument>.factsFromDocuments(): SyncDeletionFacts {
    val docUuids = ArrayList<String>()
    val pageUuids = ArrayList<String>()
    for (document in this) {
        // Empty UUIDs are skipped; duplicates are kept as found.
        document.docUuid.takeIf { it.isNotEmpty() }?.let(docUuids::add)
        for (page in document.aiFileList) {
            page.fileUuid.takeIf { it.isNotEmpty() }?.let(pageUuids::add)
        }
    }
    // A document list carries no folders, so folderUuids is empty.
    return SyncDeletionFacts(folderUuids = emptyList(), docUuids = docUuids.toList(), pageUuids = pageUuids.toList())
}

private fun collectFolderFacts(
    folderUuids: ArrayList<String>,
    docUuids: ArrayList<String>,
    pageUuids: ArrayList<String>,
    folder: MelbeNo,
) {
    folder.folderUuid.takeIf { it.isNotEmpty() }?.let(folderUuids::add)
    for (document in folder.aiDocumentList) {
        document.docUuid.takeIf { it.isNotEmpty() }?.let(docUuids::add)
        for (page in document.aiFileList) {
            page.fileUuid.takeIf { it.isNotEmpty() }?.let(pageUuids::add)
        }
    }
    for (child in folder.melbeNoList) {
        collectFolderFacts(folderUuids, docUuids, pageUuids, child)
    }
}

/**
 * Drops only empty strings; a whitespace-only value such as " " is kept, since isNotEmpty checks
 * length alone.
 */
internal fun Collection<String>.nonBlank(): List<String> {
    return filter(String::isNotEmpty)
        .toList()
}
