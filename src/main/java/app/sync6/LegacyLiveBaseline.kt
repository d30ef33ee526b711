package app.sync6

import app.sync.manifest.FolderChild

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
        fun fromLoaded(loaded: FileDataRepo.LegacyResultOk): LegacyLiveBaseline {
            // Orphaned folders and documents are left out of the baseline.
            val folders = loaded.folders.filterNot { it.uuid in loaded.orphanFolderUuids }
            // Dropping an orphan document also drops its pages from the page identities and from
            // pageUuidsByDoc.
            val docs = loaded.docs.filterNot { it.uuid in loaded.orphanDocUuids }
            // A subfolder listed by more than one folder keeps the last folder seen, because put
            // overwrites the earlier entry.
            val folderParentByChild = buildMap {
                folders.forEach { folder ->
                    folder.children.forEach { child ->
                        if (child is FolderChild.SubfolderChild) put(child.uuid, folder.uuid)
                    }
                }
            }
            // Maps each document to the folder that lists it as a child.
            val docParentByUuid = buildMap {
                // Only non-orphan folders are scanned, so a document listed only by an orphan
                // folder gets no parent here.
                folders.forEach { folder ->
                    folder.children.forEach { child ->
                        if (child is FolderChild.DocumentChild) put(child.uuid, folder.uuid)
                    }
                }
            }
            // With no known path the fallback is "folder/<uuid>", so the leaf name becomes the
            // uuid itself.
            val folderIdentities = indexByPath(
                "folder",
                folders.map { folder ->
                    val path = loaded.folderPathsByUuid[folder.uuid] ?: "folder/${folder.uuid}"
                    // A folder that no other folder lists, such as a root, gets an empty parent
                    // selector.
                    val parentSelector = folderParentByChild[folder.uuid].orEmpty()
                    // The business hash leaves out the path and edit times, so a move or an edit
                    // changes only the content hash.
                    LegacyObjectIdentity(
                        path = path,
                        leafName = path.substringAfterLast('/'),
                        uuid = folder.uuid,
                        parentSelector = parentSelector,
                        businessIdentityHash = digestOf(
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
                    LegacyObjectIdentity(
                        path = path,
                        leafName = path.substringAfterLast('/'),
                        uuid = doc.uuid,
                        parentSelector = docParentByUuid[doc.uuid].orEmpty(),
                        businessIdentityHash = digestOf(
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
            // Page numbers sit only in the content hash, so reordering pages keeps each page's
            // business hash.
            val pageIdentities = indexByPath(
                "page",
                docs.flatMap { doc ->
                    doc.pages.map { page ->
                        val path = loaded.pagePathsByUuid[page.uuid] ?: "page/${doc.uuid}/${page.uuid}"
                        // A page's parent selector is its document's uuid, not a folder. A missing
                        // blob and an empty md5sum hash the same.
                        LegacyObjectIdentity(
                            path = path,
                            leafName = path.substringAfterLast('/'),
                            uuid = page.uuid,
                            parentSelector = doc.uuid,
                            businessIdentityHash = digestOf(
                                page.createTime,
                                page.displayName,
                                page.pdfPageSizeType,
                                page.pdfPageOrientationType,
                                page.sharedTag,
                                page.pinnedLayout,
                                page.otherJson,
                            ),
                            contentHash = digestOf(
                                path,
                                page.displayName,
                                page.pageNumber,
                                page.createTime,
                                page.lastEditTime,
                                page.pdfPageSizeType,
                                page.pdfPageOrientationType,
                                page.sharedTag,
                                page.pinnedLayout,
                                page.otherJson,
                                page.thumbnailBlob?.md5sum.orEmpty(),
                                page.imageBlob?.md5sum.orEmpty(),
                                page.sourceName,
                                page.sourceType,
                            ),
                        )
                    }
                },
            )
            // A null modified time becomes 0. The pending fingerprint, absent generation id and
            // published revision start empty. The linked sets keep load order.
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
