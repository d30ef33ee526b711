package app.sync.remote

import app.sync.manifest.Document
import app.sync.manifest.Folder
import app.sync10.DocResult
import app.sync10.FolderResult
import app.sync10.SyncResult
import app.sync5.ChangeReason
import app.sync5.SyncDelta

/** One page of a remote document and the Drive file of its image (the origin, else the result). */
data class RemotePageRef(val uuid: String, val blobId: String)

/** A document as its Drive copy stands: the manifest file, the folder holding it and its pages. */
data class RemoteDoc(
    val uuid: String,
    val folderUuid: String,
    val pages: List<RemotePageRef>,
    val metaFileId: String,
    val meta: Document?,
    val isDeleted: Boolean = false,
) {
    /** Every Drive file id the pages of this document point at, origins and results. */
    val blobFileIds: Set<String>
        get() = meta?.pages.orEmpty().flatMapTo(LinkedHashSet()) { listOfNotNull(it.origin?.fileId, it.result?.fileId) }

    companion object {
        fun of(meta: Document, folderUuid: String, metaFileId: String): RemoteDoc = RemoteDoc(
            uuid = meta.uuid,
            folderUuid = folderUuid,
            pages = meta.pages.map { RemotePageRef(it.uuid, (it.origin ?: it.result)?.fileId.orEmpty()) },
            metaFileId = metaFileId,
            meta = meta,
        )
    }
}

data class RemoteFolder(val uuid: String, val metaFileId: String, val meta: Folder?, val isDeleted: Boolean = false)

/** The folders and documents of the Drive copy. The library root ("") always counts as a folder. */
data class RemoteGraph(val folders: List<RemoteFolder>, val docs: List<RemoteDoc>) {
    val foldersById: Map<String, RemoteFolder> by lazy {
        LinkedHashMap<String, RemoteFolder>().apply {
            put(ROOT_FOLDER_UUID, RemoteFolder(ROOT_FOLDER_UUID, "", null))
            folders.forEach { put(it.uuid, it) }
        }
    }
    val docsById: Map<String, RemoteDoc> by lazy { docs.associateBy { it.uuid } }

    /** uuid -> last edit time and deletion of every item; what two reads of the Drive copy compare. */
    fun versions(): Map<String, Pair<Long, Boolean>> =
        folders.associate { it.uuid to ((it.meta?.lastEditTime ?: 0L) to it.isDeleted) } +
            docs.associate { it.uuid to ((it.meta?.lastEditTime ?: 0L) to it.isDeleted) }

    companion object {
        const val ROOT_FOLDER_UUID = ""
        val EMPTY = RemoteGraph(emptyList(), emptyList())
    }
}

/**
 * The graph after a round: pushed documents and folders take the manifests they were written
 * with, pushed delete intents mark the item deleted.
 */
fun mergeRound(graph: RemoteGraph, delta: SyncDelta, result: SyncResult, legacyIds: Set<String>): RemoteGraph {
    val pushedDocs = result.push.documentResults.filterIsInstance<DocResult.DocSuccess>().associateBy { it.docUuid }
    val pushedFolders = result.push.folderResults.filterIsInstance<FolderResult.FolderSuccess>().associateBy { it.folderUuid }
    val docs = LinkedHashMap(graph.docsById)
    for (change in delta.push.docs) {
        val old = docs[change.uuid]
        if (change.reason == ChangeReason.LocalDeleteIntent) {
            if (old != null) docs[change.uuid] = old.copy(isDeleted = true)
        } else {
            val pushed = pushedDocs[change.uuid] ?: continue
            docs[change.uuid] = RemoteDoc.of(pushed.remoteMeta, change.folderUuid, old?.metaFileId.orEmpty())
        }
    }
    val folders = LinkedHashMap(graph.folders.associateBy { it.uuid })
    for (change in delta.push.folders) {
        val old = folders[change.uuid]
        if (change.reason == ChangeReason.LocalDeleteIntent) {
            if (old != null) folders[change.uuid] = old.copy(isDeleted = true)
        } else {
            val pushed = pushedFolders[change.uuid] ?: continue
            folders[change.uuid] = RemoteFolder(change.uuid, old?.metaFileId.orEmpty(), pushed.remoteMeta)
        }
    }
    return RemoteGraph(folders.values.toList(), docs.values.toList())
}

/** Live documents whose folder is not in the graph. */
fun orphanedDocs(graph: RemoteGraph): List<RemoteDoc> =
    graph.docs.filter { !it.isDeleted && it.folderUuid !in graph.foldersById }

fun sameManifest(a: RemoteGraph, b: RemoteGraph): Boolean = a.versions() == b.versions()
