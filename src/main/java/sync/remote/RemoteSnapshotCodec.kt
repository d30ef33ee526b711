/*
 * Converts between stored snapshot rows (RemoteSnapshotData, made of meta rows and blob rows) and
 * an in-memory RemoteRecord, and keeps a two-way cacheKey/identity index consistent.
 * parseRemoteSnapshot checks every row, decodes the folder and doc JSON payloads, and turns blob
 * rows into DriveFileInfo entries whose properties name the owning doc and page.
 * parseCommittedRemoteSnapshot wraps its failures in RemoteSyncException. toSnapshotRecord goes
 * the other way: it takes file ids and blob types from a RemoteItemIndexSnapshot and owners from
 * page references. toPersistedIndex flattens the same rows into SyncItem entries, and blob type
 * names are mapped between the short row form and the "_blob" form.
 */
package sync.remote

import app.drive2.DriveFileInfo
import app.sync.manifest.Document
import app.sync.manifest.Folder
import app.sync8.SyncItem
import util.files.HashUtils

/**
 * Drops cacheKey from the String-keyed map. The reverse entry is dropped only if it still points
 * back to this same cacheKey, so a newer binding of that identity survives. The latest folder or
 * doc cached under the identity's itemUuid is also forgotten; other item types leave those maps
 * alone. If cacheKey is absent, nothing changes.
 */
fun removeIndexEntry(
    cacheKeyByIdentityKey: MutableMap<String, RemoteItemIdentity>,
    identityKeyByCacheKey: MutableMap<RemoteItemIdentity, String>,
    latestFolderByIdentityKey: MutableMap<String, Folder>,
    latestDocumentByIdentityKey: MutableMap<String, Document>,
    cacheKey: String
) {
    val sync = cacheKeyByIdentityKey.remove(cacheKey) ?: return
    if (identityKeyByCacheKey[sync] == cacheKey) {
        identityKeyByCacheKey.remove(sync)
    }

    when (sync.itemType) {
        "folder" -> latestFolderByIdentityKey.remove(sync.itemUuid)
        "doc" -> latestDocumentByIdentityKey.remove(sync.itemUuid)
    }
}

/**
 * Binds sync to cacheKey in both directions.
 */
fun putIndexEntry(
    cacheKeyByIdentityKey: MutableMap<RemoteItemIdentity, String>,
    identityKeyByCacheKey: MutableMap<String, RemoteItemIdentity>,
    metadataByCacheKey: MutableMap<String, DriveFileInfo>,
    latestFolderByIdentityKey: MutableMap<String, Folder>,
    latestDocumentByIdentityKey: MutableMap<String, Document>,
    sync: RemoteItemIdentity,
    cacheKey: String
) {
    // The first two maps are passed in swapped order because removeIndexEntry takes the
    // String-keyed map first. This clears whatever identity cacheKey held before, including that
    // identity's latest folder or doc entry.
    removeIndexEntry(
        identityKeyByCacheKey,
        cacheKeyByIdentityKey,
        latestFolderByIdentityKey,
        latestDocumentByIdentityKey,
        cacheKey
    )

    // put returns the key the identity held before. That key's reverse entry goes only if it still
    // names this identity. For example, when X moves from k1 to k2, k1→X is removed, but k1 stays
    // if it had already been rebound elsewhere.
    val replacedCacheKey = cacheKeyByIdentityKey.put(sync, cacheKey)
    if (replacedCacheKey != null &&
        replacedCacheKey != cacheKey &&
        identityKeyByCacheKey[replacedCacheKey] == sync
    ) {
        identityKeyByCacheKey.remove(replacedCacheKey)
    }
    identityKeyByCacheKey[cacheKey] = sync
    // Cached DriveFileInfo for cacheKey is discarded on every bind, even a rebind to the same
    // identity.
    metadataByCacheKey.remove(cacheKey)
}

/**
 * allowRemapDuplicateRaw relaxes only the final integrity check. Every row check below applies in
 * both modes and fails through require/error.
 */
fun parseRemoteSnapshot(data: RemoteSnapshotData, allowRemapDuplicateRaw: Boolean): RemoteRecord {
    val rawFolders = mutableListOf<Folder>()
    val rawDocuments = mutableListOf<Document>()
    // Holds every meta row's file id, docs included, so blobs can be checked against it and no
    // file id serves two rows.
    val folderIds = HashSet<String>()

    for (meta in data.meta) {
        require(meta.driveFileId.isNotBlank()) { "sync3 snapshot meta has blank driveFileId: ${meta.itemType}:${meta.itemUuid}" }
        require(folderIds.add(meta.driveFileId)) { "sync3 snapshot meta has duplicate driveFileId: ${meta.driveFileId}" }
        require(meta.sizeBytes >= 0L) { "sync3 snapshot meta has negative size: ${meta.driveFileId}" }
        require(meta.md5.isNotBlank()) { "sync3 snapshot meta has blank md5: ${meta.driveFileId}" }
        val payloadJson = meta.payloadJson
        require(payloadJson.isNotBlank()) { "sync3 snapshot meta has blank payload: ${meta.itemType}:${meta.itemUuid}" }

        when (meta.itemType) {
            "folder" -> {
                val folder = Folder.fromJson(payloadJson)
                require(folder.uuid == meta.itemUuid) {
                    "sync3 snapshot folder uuid mismatch: row=${meta.itemUuid} payload=${folder.uuid}"
                }
                // The row's itemUuid and remoteEditTime must equal the decoded payload's, so the
                // row columns can't drift from the JSON they describe.
                require(folder.lastEditTime == meta.remoteEditTime) {
                    "sync3 snapshot folder edit time mismatch: uuid=${meta.itemUuid} row=${meta.remoteEditTime} payload=${folder.lastEditTime}"
                }
                rawFolders += folder
            }

            "doc" -> {
                val document = Document.fromJson(payloadJson)
                require(document.uuid == meta.itemUuid) {
                    "sync3 snapshot doc uuid mismatch: row=${meta.itemUuid} payload=${document.uuid}"
                }
                require(document.lastEditTime == meta.remoteEditTime) {
                    "sync3 snapshot doc edit time mismatch: uuid=${meta.itemUuid} row=${meta.remoteEditTime} payload=${document.lastEditTime}"
                }
                rawDocuments += document
            }

            else -> error("sync3 unsupported snapshot meta itemType: ${meta.itemType}")
        }
    }

    val blobFileIds = HashSet<String>()
    val blobs = data.blobs.map { blob ->
        require(blob.driveFileId.isNotBlank()) { "sync3 snapshot blob has blank driveFileId" }
        require(blob.driveFileId !in folderIds) { "sync3 snapshot fileId is both meta and blob: ${blob.driveFileId}" }
        require(blobFileIds.add(blob.driveFileId)) { "sync3 snapshot blob has duplicate driveFileId: ${blob.driveFileId}" }
        require(blob.sizeBytes >= 0L) { "sync3 snapshot blob has negative size: ${blob.driveFileId}" }
        // The owner is all-or-nothing: docUuid and pageUuid must both be null/blank or both be
        // set. For example, docUuid "d1" with a null pageUuid fails.
        require((blob.docUuid.isNullOrBlank()) == (blob.pageUuid.isNullOrBlank())) {
            "sync3 snapshot blob has partial owner: ${blob.driveFileId}"
        }
        val blobType = blob.blobType.toSyncBlobType()
        // The drive name is the file id itself, and a blob without an owner gets empty properties.
        DriveFileInfo(
            id = blob.driveFileId,
            name = blob.driveFileId,
            md5 = blob.md5,
            sizeBytes = blob.sizeBytes,
            properties = if (!blob.docUuid.isNullOrBlank() && !blob.pageUuid.isNullOrBlank()) {
                SyncItem.Blob(
                    type = blobType,
                    docUuid = blob.docUuid,
                    pageUuid = blob.pageUuid,
                    fileId = blob.driveFileId
                ).toProperties()
            } else {
                emptyMap()
            }
        )
    }

    // Sorting by uuid and id makes the record independent of row order.
    val record = RemoteRecord(
        folders = rawFolders.sortedBy { it.uuid },
        docs = rawDocuments.sortedBy { it.uuid },
        blobs = blobs.sortedBy { it.id }
    )
    // In relaxed mode, integrity errors beginning "duplicate folder child=" are tolerated; any
    // other error still fails.
    if (allowRemapDuplicateRaw) {
        val errors = record.findIntegrityErrors()
            .filterNot { it.startsWith("duplicate folder child=") }
        require(errors.isEmpty()) {
            "sync3 remote record corrupt: ${errors.joinToString("; ")}"
        }
        return record
    }
    record.requireValid()
    return record
}

/**
 * Looks up the file id by the item's cacheKey. A missing entry or a blank id throws instead of
 * returning null.
 */
fun resolveFileId(remoteIndex: RemoteItemIndexSnapshot, sync: SyncItem): String {
    return remoteIndex.metadataByIdentityKey[sync.cacheKey]?.id
        ?.takeIf(String::isNotBlank)
        ?: error("sync3 snapshot meta fileId unavailable: ${sync.cacheKey}")
}

/**
 * Checks far less than parseRemoteSnapshot: only blank file ids, blob types and meta item types;
 * payloads, sizes and md5 are never read. Blobs come first, then metas, each in row order, and a
 * missing owner becomes empty strings. Any failure is rethrown as RemoteSyncException.
 */
fun toPersistedIndex(data: RemoteSnapshotData): List<SyncItem> {
    val rawMetas = data.meta
    val rawBlobs = data.blobs
    try {
        return buildList<SyncItem>(rawBlobs.size + rawMetas.size) {
            rawBlobs.forEach { blob ->
                require(blob.driveFileId.isNotBlank()) { "sync3 persisted blob has blank driveFileId" }
                add(
                    SyncItem.Blob(
                        type = blob.blobType.toSyncBlobType(),
                        docUuid = blob.docUuid.orEmpty(),
                        pageUuid = blob.pageUuid.orEmpty(),
                        fileId = blob.driveFileId
                    )
                )
            }
            rawMetas.forEach { meta ->
                require(meta.driveFileId.isNotBlank()) {
                    "sync3 persisted meta has blank driveFileId: ${meta.itemType}:${meta.itemUuid}"
                }
                add(
                    when (meta.itemType) {
                        "folder" -> SyncItem.FolderMeta(meta.itemUuid, meta.driveFileId)
                        "doc" -> SyncItem.DocumentMeta(meta.itemUuid, meta.driveFileId)
                        else -> error("sync3 unsupported persisted meta itemType: ${meta.itemType}")
                    }
                )
            }
        }
    } catch (exception: Exception) {
        throw RemoteSyncException(
            "sync3 committed snapshot index is invalid",
            exception
        )
    }
}

/**
 * Maps the short row form to the SyncItem form; toSnapshotRecord performs the reverse mapping.
 */
fun String.toSyncBlobType(): String = when (this) {
    "origin" -> "origin_blob"
    "result" -> "result_blob"
    else -> error("sync3 unsupported persisted blob type: $this")
}

/**
 * Uses strict mode. A RemoteSyncException passes through unwrapped, while any other exception,
 * such as a failed require, is wrapped once.
 */
fun parseCommittedRemoteSnapshot(data: RemoteSnapshotData): RemoteRecord {
    return try {
        parseRemoteSnapshot(data, allowRemapDuplicateRaw = false)
    } catch (error: RemoteSyncException) {
        throw error
    } catch (error: Exception) {
        throw RemoteSyncException(
            "sync3 committed remote snapshot is invalid",
            error
        )
    }
}

fun toSnapshotRecord(
    record: RemoteRecord,
    remoteIndex: RemoteItemIndexSnapshot
): RemoteSnapshotData {
    record.requireValid()
    // Folder rows come before doc rows, each group sorted by uuid. The file id is found through
    // the cacheKey of a meta item built with a null file id. sizeBytes is the UTF-8 byte count of
    // the payload, so "é" counts 2.
    val meta = buildList {
        record.folders
            .sortedBy { it.uuid }
            .forEach { folder ->
                val payloadJson = folder.toJson()
                add(
                    RemoteSnapshotMeta(
                        itemType = "folder",
                        itemUuid = folder.uuid,
                        driveFileId = resolveFileId(
                            remoteIndex,
                            SyncItem.FolderMeta(folder.uuid, null)
                        ),
                        sizeBytes = payloadJson.toByteArray(Charsets.UTF_8).size.toLong(),
                        md5 = HashUtils.md5(payloadJson),
                        remoteEditTime = folder.lastEditTime,
                        payloadJson = payloadJson
                    )
                )
            }
        record.docs
            .sortedBy { it.uuid }
            .forEach { document ->
                val payloadJson = document.toJson()
                add(
                    RemoteSnapshotMeta(
                        itemType = "doc",
                        itemUuid = document.uuid,
                        driveFileId = resolveFileId(
                            remoteIndex,
                            SyncItem.DocumentMeta(document.uuid, null)
                        ),
                        sizeBytes = payloadJson.toByteArray(Charsets.UTF_8).size.toLong(),
                        md5 = HashUtils.md5(payloadJson),
                        remoteEditTime = document.lastEditTime,
                        payloadJson = payloadJson
                    )
                )
            }
    }
    // Maps each file id referenced by a page's origin or result to that page as its owner. Docs
    // and pages are walked in uuid order, origin before result, and putIfAbsent keeps the first
    // claimant. So a file id shared by two pages belongs to the one with the smallest doc uuid,
    // then page uuid.
    val recordKnownBlobsByFileId = LinkedHashMap<String, SyncItem.Blob>()
    record.docs.sortedBy { it.uuid }.forEach { document ->
        document.pages.sortedBy { it.uuid }.forEach { page ->
            page.origin?.fileId?.takeIf(String::isNotBlank)?.let { fileId ->
                recordKnownBlobsByFileId.putIfAbsent(
                    fileId,
                    SyncItem.Blob(
                        type = "origin_blob",
                        docUuid = document.uuid,
                        pageUuid = page.uuid,
                        fileId = fileId
                    )
                )
            }
            page.result?.fileId?.takeIf(String::isNotBlank)?.let { fileId ->
                recordKnownBlobsByFileId.putIfAbsent(
                    fileId,
                    SyncItem.Blob(
                        type = "result_blob",
                        docUuid = document.uuid,
                        pageUuid = page.uuid,
                        fileId = fileId
                    )
                )
            }
        }
    }
    // Owner slots already taken by a page-referenced blob; orphans cannot claim them.
    val recordKnownBlobKeys = recordKnownBlobsByFileId.values.mapTo(HashSet()) { it.cacheKey }
    // Owners for blobs the record's pages don't reference; per owner slot the smallest file id wins.
    val orphanRecordBlobs = record.blobs.asSequence()
        .sortedBy { it.id }
        .mapNotNull { info ->
            if (info.id in recordKnownBlobsByFileId) return@mapNotNull null
            // Only blobs the index holds as SyncItem.Blob are candidates. For example, orphans
            // "f2" and "f1" indexed under one cacheKey yield only f1, so f2 is written without an
            // owner.
            val item = remoteIndex.byFileId[info.id] as? SyncItem.Blob ?: return@mapNotNull null
            if (item.cacheKey in recordKnownBlobKeys) return@mapNotNull null
            info.id to item
        }
        .groupBy { it.second.cacheKey }
        .values
        .mapNotNull { candidates ->
            candidates.minByOrNull { it.first }
        }
        .associate { it }
    // Every record blob becomes a row, sorted by id. Its type comes from the index first and the
    // page reference second. An owner is kept only if its type matches; otherwise docUuid and
    // pageUuid are both null, which satisfies the all-or-nothing owner check on parse.
    val blobRefs = record.blobs.sortedBy { it.id }.map { info ->
        require(info.id.isNotBlank()) { "sync3 snapshot blob has blank fileId" }
        val item = remoteIndex.byFileId[info.id] as? SyncItem.Blob
            ?: recordKnownBlobsByFileId[info.id]
            ?: error("sync3 snapshot blob type unavailable: ${info.id}")
        val owner = (recordKnownBlobsByFileId[info.id] ?: orphanRecordBlobs[info.id])
            ?.takeIf { it.type == item.type }
        RemoteSnapshotBlob(
            driveFileId = info.id,
            blobType = when (item.type) {
                "origin_blob" -> "origin"
                "result_blob" -> "result"
                else -> error("sync3 unsupported snapshot blob type: ${item.type}")
            },
            sizeBytes = info.sizeBytes,
            md5 = info.md5,
            docUuid = owner?.docUuid,
            pageUuid = owner?.pageUuid
        )
    }
    return RemoteSnapshotData(meta = meta, blobs = blobRefs)
}
