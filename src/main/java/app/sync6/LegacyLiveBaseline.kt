/*
 * Builds a snapshot of a loaded legacy library from a load result. The snapshot holds the folder,
 * document and page UUIDs, plus identity records keyed by path, each with a parent link, a move
 * hint and a content hash. fromLoaded first drops orphans, then derives child-to-parent folder
 * links from each folder's children. It then turns folders, documents and pages into identities
 * indexed by path through LegacyAligner. fromLoaded never fills the pending and last-published
 * fields, so they keep their empty defaults.
 */
package app.sync6

import app.sync.manifest.FolderChild
import app.sync6.LegacyAligner.digestOf
import app.sync6.LegacyAligner.indexByPath

/**
 * The three identity maps are keyed by object path, and the UUID sets keep the order in which
 * objects appear in the load result.
 */
data class LegacyLiveBaseline(
    val fileId: String,
    val version: Long?,
    val md5sum: String,
    val modifiedTimeMillis: Long,
    val folderUuids: Set<String>,
    val docUuids: Set<String>,
    val pageUuidsByDoc: Map<String, Set<String>>,
    val pendingLargeDeleteFingerprint: String = "",
    val folderIdentitiesByPath: Map<String, LegacyObjectIdentity> = emptyMap(),
    val docIdentitiesByPath: Map<String, LegacyObjectIdentity> = emptyMap(),
    val pageIdentitiesByPath: Map<String, LegacyObjectIdentity> = emptyMap(),
    val lastPublishedNativeRevision: String = "",
    val pendingAbsentGenerationId: String = "",
) {
    companion object {
        fun fromLoaded(loaded: LoadResult.Loaded): LegacyLiveBaseline {
            // Orphaned folders and documents are left out of the baseline.
            val folders = loaded.folders.filterNot { it.uuid in loaded.orphanFolderUuids }
            val docs = loaded.docs.filterNot { it.uuid in loaded.orphanDocUuids }
            // Only subfolder children are recorded here. If a UUID is listed under two folders,
            // the later folder in the list overwrites the earlier entry, and filtered-out orphan
            // folders contribute no parent links.
            val folderParentByChild = buildMap {
                folders.forEach { folder ->
                    folder.children.forEach { child ->
                        if (child is FolderChild.SubfolderChild) put(child.uuid, folder.uuid)
                    }
                }
            }
            // Maps each document to the folder that lists it as a child.
            val docParentByUuid = buildMap {
                folders.forEach { folder ->
                    folder.children.forEach { child ->
                        if (child is FolderChild.DocumentChild) put(child.uuid, folder.uuid)
                    }
                }
            }
            // A folder with no known path falls back to "folder/<uuid>", so its fileName is the
            // bare UUID; for uuid "a1" the path is "folder/a1" and the fileName is "a1".
            val folderIdentities = indexByPath(
                "folder",
                folders.map { folder ->
                    val path = loaded.folderPathsByUuid[folder.uuid] ?: "folder/${folder.uuid}"
                    // A folder that no surviving folder lists as a subfolder, such as a top-level
                    // one, gets an empty parent UUID.
                    val parentSelector = folderParentByChild[folder.uuid].orEmpty()
                    // moveHint uses only createTime and displayName and leaves out the path. A
                    // folder at a new path therefore keeps the same moveHint, while its
                    // contentHash, which includes the path, changes.
                    LegacyObjectIdentity(
                        path = path,
                        fileName = path.substringAfterLast('/'),
                        businessUuid = folder.uuid,
                        parentBusinessUuid = parentSelector,
                        moveHint = digestOf(
                            folder.createTime,
                            folder.displayName,
                        ),
                        contentHash = digestOf(
                            path,
                            folder.displayName,
                            folder.createTime,
                            folder.lastEditTime,
                            folder.pinnedTime,
                            folder.otherJson,
                        ),
                    )
                },
            )
            val docIdentities = indexByPath(
                "doc",
                docs.map { doc ->
                    val path = loaded.docPathsByUuid[doc.uuid] ?: "doc/${doc.uuid}"
                    // A document's moveHint also takes in page size and orientation. Its
                    // contentHash adds the path, edit and pinned times, the shared tag and the
                    // extra JSON.
                    LegacyObjectIdentity(
                        path = path,
                        fileName = path.substringAfterLast('/'),
                        businessUuid = doc.uuid,
                        parentBusinessUuid = docParentByUuid[doc.uuid].orEmpty(),
                        moveHint = digestOf(
                            doc.createTime,
                            doc.displayName,
                            doc.pdfPageSizeType,
                            doc.pdfPageOrientationType,
                        ),
                        contentHash = digestOf(
                            path,
                            doc.displayName,
                            doc.createTime,
                            doc.lastEditTime,
                            doc.pinnedTime,
                            doc.pdfPageSizeType,
                            doc.pdfPageOrientationType,
                            doc.sharedTag,
                            doc.otherJson,
                        ),
                    )
                },
            )
            // Pages come only from documents that survived orphan filtering. The fallback path
            // nests each page under its document UUID, as in "page/d1/p1", and the parent is
            // always that document.
            val pageIdentities = indexByPath(
                "page",
                docs.flatMap { doc ->
                    doc.pages.map { page ->
                        val path = loaded.pagePathsByUuid[page.uuid] ?: "page/${doc.uuid}/${page.uuid}"
                        // A missing origin or result contributes an empty string in place of its
                        // md5sum. pageOrder feeds contentHash but not moveHint, so reordering
                        // pages changes only the content hash.
                        LegacyObjectIdentity(
                            path = path,
                            fileName = path.substringAfterLast('/'),
                            businessUuid = page.uuid,
                            parentBusinessUuid = doc.uuid,
                            moveHint = digestOf(
                                page.createTime,
                                page.displayName,
                                page.fileName,
                                page.aiFileType,
                                page.experienceTag,
                                page.note,
                                page.otherJson,
                            ),
                            contentHash = digestOf(
                                path,
                                page.displayName,
                                page.pageOrder,
                                page.createTime,
                                page.lastEditTime,
                                page.fileName,
                                page.aiFileType,
                                page.experienceTag,
                                page.note,
                                page.otherJson,
                                page.origin?.md5sum.orEmpty(),
                                page.result?.md5sum.orEmpty(),
                                page.cropDataJson,
                                page.filterDataJson,
                                page.ocrResultJson,
                            ),
                        )
                    }
                },
            )
            // A null modification time is stored as 0. pageUuidsByDoc is built with associate, so
            // a document UUID that appears twice keeps the page set of its last occurrence.
            return LegacyLiveBaseline(
                fileId = loaded.fileId,
                version = loaded.version,
                md5sum = loaded.md5sum,
                modifiedTimeMillis = loaded.modifiedTimeMillis ?: 0L,
                folderUuids = folders.mapTo(linkedSetOf()) { it.uuid },
                docUuids = docs.mapTo(linkedSetOf()) { it.uuid },
                pageUuidsByDoc = docs.associate { doc -> doc.uuid to doc.pages.mapTo(linkedSetOf()) { it.uuid } },
                folderIdentitiesByPath = folderIdentities,
                docIdentitiesByPath = docIdentities,
                pageIdentitiesByPath = pageIdentities,
            )
        }
    }
}
