/*
 * Turns sync outcomes and the remote and local record state into SyncStateUpdateDto queue items
 * with statuses such as synced, failed, restorable, restoring and restored. resolveName and
 * resolvePath pick a document's cover page fileId and map it to a thumbnail link through
 * remoteRecord.blobsByFileId. expandSelection flattens folder trees into document uuids, and
 * hasMissingBlocks finds remote pages that were deleted only locally; the restorable and restoring
 * builders combine both. Every builder returns a new list and keeps no state between calls.
 * buildDocumentNames, applyCoverNames and applyQueuedNames fill in cover links that the builders
 * left blank.
 */
package app.sync10

import app.sync.manifest.Document
import app.sync.manifest.FolderChild
import app.sync.manifest.getLatestEditTime
import app.sync3.SyncStateUpdateDto
import app.sync4.SyncState
import app.sync5.PullDelta
import app.sync5.SyncDelta
import app.sync7.LocalChange
import app.sync7.LocalDoc
import app.sync7.LocalItemType
import app.sync7.LocalRecord
import app.sync7.latestTimestamp
import lorbetor.SyncResult
import sync.remote.RemoteRecord

/**
 * 取排序最靠前页面的预览 blob fileId，为空时退回原图 blob 的 fileId。
 */
fun resolveName(document: Document): String? {
    // Picks the page with the lowest pageOrder, with uuid breaking ties. Pages (2,"a"), (1,"c")
    // and (1,"b") pick (1,"b"). A document with no pages yields null here, so the function returns
    // null.
    val firstPage = document.pages.minWithOrNull { a, b ->
        compareValuesBy(a, b, { it.pageOrder }, { it.uuid })
    }
    // An empty fileId counts as absent. A preview of "" falls through to the original blob, and if
    // both are missing or empty the result is null.
    return firstPage?.previewBlob?.fileId?.takeIf { it.isNotEmpty() }
        ?: firstPage?.originalBlob?.fileId?.takeIf { it.isNotEmpty() }
}

/**
 * Returns "" instead of null when there is no cover fileId, when no blob is registered for it, or
 * when that blob's thumbnailLink is null. Callers can store the result directly.
 */
fun resolvePath(document: Document, remoteRecord: RemoteRecord): String {
    val cover = resolveName(document)
    return cover?.let { remoteRecord.blobsByFileId[it] }?.thumbnailLink ?: ""
}

/**
 * Collects the uuids of every document reachable from the selected folders, including documents in
 * nested subfolders. Folder uuids are not collected. The set removes documents reached by more
 * than one path.
 */
fun expandSelection(
    remoteRecord: RemoteRecord,
    selectedFolderUuids: Set<String>
): Set<String> {
    // If no folders are selected, no lookup map is built.
    if (selectedFolderUuids.isEmpty()) return emptySet()

    val result = mutableSetOf<String>()
    // The parent-to-children index comes from remoteRecord.folders. A selected uuid that is not in
    // the remote record has no children and adds nothing.
    val folderChildrenMap = remoteRecord.folders.associate { it.uuid to it.children }

    // This local function recurses and adds to result, which it captures from the enclosing
    // function.
    fun collectLeafIds(uuid: String) {
        val children = folderChildrenMap[uuid] ?: emptyList()
        for (child in children) {
            // Only document children are added. A subfolder child is descended into, but its own
            // uuid is never put in the result.
            when (child) {
                is app.sync.manifest.FolderChild.DocumentChild -> result.add(child.uuid)
                is app.sync.manifest.FolderChild.SubfolderChild -> collectLeafIds(child.uuid)
            }
        }
    }

    for (folderUuid in selectedFolderUuids) {
        collectLeafIds(folderUuid)
    }
    return result
}

/**
 * Maps each FolderChild variant to an ItemRef with the matching LocalItemType and the same uuid.
 */
fun toItemRef(child: FolderChild): ItemRef =
    when (child) {
        is FolderChild.SubfolderChild -> ItemRef(LocalItemType.Folder, child.uuid)
        is FolderChild.DocumentChild -> ItemRef(LocalItemType.Document, child.uuid)
    }

/**
 * Returns true only if some remote page uuid is missing from the local document's page fileUuids
 * and is also listed in localOnlyDeletedPages. Example: local fileUuids {p1}, remote pages p1 and
 * p2, and p2 deleted locally gives true.
 */
fun hasMissingBlocks(
    localDoc: LocalDoc,
    remoteDoc: Document,
    localChanges: LocalChange
): Boolean {
    // If nothing was deleted only locally, no remote page can match, so the scan is skipped.
    if (localChanges.localOnlyDeletedPages.isEmpty()) return false
    // A hash set keeps each remote-page check constant time. Remote page uuids are compared
    // against local fileUuid values.
    val localFileUuids = localDoc.pages.map { it.fileUuid }.toHashSet()
    for (remotePage in remoteDoc.pages) {
        if (remotePage.uuid !in localFileUuids &&
            remotePage.uuid in localChanges.localOnlyDeletedPages) {
            // Returns at the first matching page.
            return true
        }
    }
    return false
}

/**
 * Returns the folders that have at least one direct child deleted only locally. A subfolder child
 * is checked against localOnlyDeletedFolders and a document child against localOnlyDeletedDocs.
 * Deeper descendants are not checked.
 */
fun RemoteRecord.collectLocallyChangedIds(
    localChanges: LocalChange
): LinkedHashSet<String> {
    // A LinkedHashSet keeps the order of the folders list and drops repeated folder uuids.
    val result = LinkedHashSet<String>()
    for (folder in folders) {
        val isChanged = folder.children.any { child ->
            when (child) {
                is FolderChild.SubfolderChild ->
                    child.uuid in localChanges.localOnlyDeletedFolders
                is FolderChild.DocumentChild ->
                    child.uuid in localChanges.localOnlyDeletedDocs
            }
        }
        if (isChanged) result.add(folder.uuid)
    }
    return result
}

/**
 * Maps each document item that has no cover link to its cover fileId. This is the key shape that
 * applyCoverNames takes as coverFileIdsByDocUuid.
 */
fun buildDocumentNames(
    list: ArrayList<SyncStateUpdateDto>,
    remoteRecord: RemoteRecord
): Map<String, String> {
    return buildMap {
        for (item in list) {
            // Folder items and items that already have a link are skipped, so only blank covers
            // are looked up.
            if (item.itemType != "document") continue
            if (!item.coverThumbnailLink.isNullOrEmpty()) continue
            val doc = remoteRecord.docsByUuid[item.itemUuid] ?: continue
            // The continue inside the argument skips documents for which resolveName finds no
            // usable fileId, so the map never holds null.
            put(item.itemUuid, resolveName(doc) ?: continue)
        }
    }
}

/**
 * 把文件夹与文档的同步结果转换为队列项。
 */
fun toRestoreItems(
    folderResults: List<FolderResult>,
    docResults: List<DocResult>
): ArrayList<SyncStateUpdateDto> {
    // All folder results come before all document results, and each group keeps its input order.
    val items = ArrayList<SyncStateUpdateDto>()
    for (result in folderResults) {
        // A success marks local and remote edit times as equal by writing the checkpoint editTime
        // to both. A failure is retryable and has its message formatted as "type: message".
        val item = when (result) {
            is FolderResult.FolderSuccess -> SyncStateUpdateDto(
                itemType = "folder",
                itemUuid = result.folderUuid,
                status = "synced",
                retryable = false,
                localEditTime = result.checkpoint.editTime,
                remoteEditTime = result.checkpoint.editTime
            )
            is FolderResult.FolderFailed -> SyncStateUpdateDto(
                itemType = "folder",
                itemUuid = result.folderUuid,
                status = "failed",
                retryable = true,
                errorMessage = "${result.error.type}: ${result.error.message}"
            )
        }
        items.add(item)
    }
    for (result in docResults) {
        // DocSkipped is reported with status failed and stays retryable. Its errorMessage is the
        // plain skip reason, with no type prefix.
        val item = when (result) {
            is DocResult.DocSuccess -> SyncStateUpdateDto(
                itemType = "document",
                itemUuid = result.docUuid,
                status = "synced",
                retryable = false,
                localEditTime = result.checkpoint.editTime,
                remoteEditTime = result.checkpoint.editTime
            )
            is DocResult.DocFailed -> SyncStateUpdateDto(
                itemType = "document",
                itemUuid = result.docUuid,
                status = "failed",
                retryable = true,
                errorMessage = "${result.error.type}: ${result.error.message}"
            )
            is DocResult.DocSkipped -> SyncStateUpdateDto(
                itemType = "document",
                itemUuid = result.docUuid,
                status = "failed",
                retryable = true,
                errorMessage = result.reason
            )
        }
        items.add(item)
    }
    return items
}

/**
 * 为 push 中的文件夹和文档生成 synced 队列项。
 */
fun SyncDelta.buildPushItems(): ArrayList<SyncStateUpdateDto> {
    // Emits folders and then documents from push. They are marked synced but retryable true, and
    // their edit times keep SyncStateUpdateDto's defaults.
    val items = ArrayList<SyncStateUpdateDto>()
    val push = this.push
    for (folder in push.upsertFolders) {
        items.add(
            SyncStateUpdateDto(
                itemType = "folder",
                itemUuid = folder.uuid,
                status = "synced",
                retryable = true
            )
        )
    }
    for (doc in push.upsertDocs) {
        items.add(
            SyncStateUpdateDto(
                itemType = "document",
                itemUuid = doc.uuid,
                status = "synced",
                retryable = true
            )
        )
    }
    return items
}

/**
 * 为已恢复且仍在远端存在的文件夹生成 restorable 队列项。
 */
fun buildRestorableFolders(
    restoredFolders: Collection<SyncResult.FolderSuccess>,
    remoteRecord: RemoteRecord,
    localChanges: LocalChange
): ArrayList<SyncStateUpdateDto> {
    // Restored folders that are no longer in the remote record are dropped. The remote
    // lastEditTime fills both edit times.
    val result = arrayListOf<SyncStateUpdateDto>()
    for (restoredFolder in restoredFolders) {
        // foldersByUuid is keyed by the restored uuid, so the item's uuid is always the same
        // value.
        val remoteFolder = remoteRecord.foldersByUuid[restoredFolder.uuid] ?: continue
        result.add(
            SyncStateUpdateDto(
                itemType = "folder",
                itemUuid = remoteFolder.uuid,
                status = "restorable",
                retryable = false,
                localEditTime = remoteFolder.lastEditTime,
                remoteEditTime = remoteFolder.lastEditTime,
                displayName = remoteFolder.displayName,
                isRestoring = remoteFolder.uuid in localChanges.localOnlyDeletedFolders
            )
        )
    }
    return result
}

/**
 * 为本轮 pull 与本地删除涉及的文件夹和文档生成 restorable 队列项。
 */
fun SyncDelta.buildRestorableItems(
    localRecord: LocalRecord,
    remoteRecord: RemoteRecord,
    localChanges: LocalChange
): ArrayList<SyncStateUpdateDto> {
    // These indexes by uuid give later passes their local copy lookups; a null lookup means the
    // item is absent locally.
    val localFoldersMap = localRecord.folders.associateBy { it.folderUuid }
    val localDocsMap = localRecord.docs.associateBy { it.docUuid }
    // The candidates are the documents under locally deleted folders, expanded through the remote
    // tree, together with the documents deleted locally themselves. The + operator takes the set
    // union.
    val restoringCandidateDocs = expandSelection(
        remoteRecord = remoteRecord,
        selectedFolderUuids = localChanges.localOnlyDeletedFolders.keys
    ) + localChanges.localOnlyDeletedDocs.keys

    // These sets make sure each uuid is emitted at most once across the five passes below. Earlier
    // passes win, so a pulled entry keeps its pull reason in errorMessage.
    val insertedFolderUuids = hashSetOf<String>()
    val insertedDocUuids = hashSetOf<String>()
    val result = arrayListOf<SyncStateUpdateDto>()

    val pull = this.pull
    // Pass 1 covers pulled folders. When the folder has no local copy, localEditTime falls back to
    // 0.
    for (pulledFolder in pull.upsertFolders) {
        val remoteFolder = remoteRecord.foldersByUuid[pulledFolder.uuid] ?: continue
        insertedFolderUuids.add(remoteFolder.uuid)

        val localFolder = localFoldersMap[remoteFolder.uuid]
        // True when this folder itself is in localOnlyDeletedFolders.
        val childrenChanged = remoteFolder.uuid in localChanges.localOnlyDeletedFolders

        // Here errorMessage carries the name of the pull reason, not an error.
        result.add(
            SyncStateUpdateDto(
                itemType = "folder",
                itemUuid = remoteFolder.uuid,
                status = "restorable",
                retryable = false,
                localEditTime = localFolder?.lastEditTime ?: 0L,
                remoteEditTime = remoteFolder.lastEditTime,
                errorMessage = pulledFolder.reason.name,
                displayName = remoteFolder.displayName,
                isRestoring = childrenChanged
            )
        )
    }

    for (pulledDoc in pull.upsertDocs) {
        // Pulled documents with deleted pages are skipped before being recorded as inserted.
        // Passes 4 and 5 can therefore still emit them without a pull reason.
        if (pulledDoc.hasDeletedPages) continue

        val remoteDoc = remoteRecord.docsByUuid[pulledDoc.uuid] ?: continue
        insertedDocUuids.add(remoteDoc.uuid)

        val localDoc = localDocsMap[remoteDoc.uuid]
        // A document is restoring if it is a deletion candidate, if the pull suppressed some of
        // its pages, or if its local copy lacks pages that were deleted only locally.
        val isRestoring = remoteDoc.uuid in restoringCandidateDocs ||
            pulledDoc.suppressedPageUuids.isNotEmpty() ||
            (localDoc != null && hasMissingBlocks(localDoc, remoteDoc, localChanges))

        result.add(
            SyncStateUpdateDto(
                itemType = "document",
                itemUuid = remoteDoc.uuid,
                status = "restorable",
                retryable = false,
                localEditTime = localDoc?.latestTimestamp() ?: 0L,
                remoteEditTime = remoteDoc.lastEditTime,
                errorMessage = pulledDoc.reason.name,
                displayName = remoteDoc.displayName,
                pageCount = remoteDoc.pages.size,
                isRestoring = isRestoring,
                coverThumbnailLink = resolvePath(remoteDoc, remoteRecord)
            )
        )
    }

    // Pass 3 covers locally deleted folders not yet emitted that still exist remotely and have no
    // local copy. Iteration runs over a snapshot of the keys.
    for (folderUuid in localChanges.localOnlyDeletedFolders.keys.toList()) {
        if (folderUuid in insertedFolderUuids) continue
        val remoteFolder = remoteRecord.foldersByUuid[folderUuid] ?: continue
        val localFolder = localFoldersMap[folderUuid]
        if (localFolder != null) continue

        insertedFolderUuids.add(remoteFolder.uuid)
        // Only folders without a local copy reach this point, so localEditTime resolves to 0.
        result.add(
            SyncStateUpdateDto(
                itemType = "folder",
                itemUuid = remoteFolder.uuid,
                status = "restorable",
                retryable = false,
                localEditTime = localFolder?.lastEditTime ?: 0L,
                remoteEditTime = remoteFolder.lastEditTime,
                displayName = remoteFolder.displayName,
                isRestoring = true
            )
        )
    }

    // Pass 4 covers candidate documents not yet emitted. A document is kept when it has no local
    // copy, or when its local copy has missing blocks.
    for (docUuid in restoringCandidateDocs.toList()) {
        if (docUuid in insertedDocUuids) continue
        val remoteDoc = remoteRecord.docsByUuid[docUuid] ?: continue
        val localDoc = localDocsMap[remoteDoc.uuid]
        if (localDoc != null && !hasMissingBlocks(localDoc, remoteDoc, localChanges)) continue

        insertedDocUuids.add(remoteDoc.uuid)
        result.add(
            SyncStateUpdateDto(
                itemType = "document",
                itemUuid = remoteDoc.uuid,
                status = "restorable",
                retryable = false,
                localEditTime = localDoc?.latestTimestamp() ?: 0L,
                remoteEditTime = remoteDoc.lastEditTime,
                displayName = remoteDoc.displayName,
                pageCount = remoteDoc.pages.size,
                isRestoring = true,
                coverThumbnailLink = resolvePath(remoteDoc, remoteRecord)
            )
        )
    }

    // Pass 5 catches any remote document not emitted earlier whose local copy has missing blocks,
    // even if it was never pulled or deleted.
    for (remoteDoc in remoteRecord.docs) {
        if (remoteDoc.uuid in insertedDocUuids) continue
        val localDoc = localDocsMap[remoteDoc.uuid] ?: continue
        if (!hasMissingBlocks(localDoc, remoteDoc, localChanges)) continue

        insertedDocUuids.add(remoteDoc.uuid)
        result.add(
            SyncStateUpdateDto(
                itemType = "document",
                itemUuid = remoteDoc.uuid,
                status = "restorable",
                retryable = false,
                localEditTime = localDoc.latestTimestamp(),
                remoteEditTime = remoteDoc.lastEditTime,
                displayName = remoteDoc.displayName,
                pageCount = remoteDoc.pages.size,
                isRestoring = true,
                coverThumbnailLink = resolvePath(remoteDoc, remoteRecord)
            )
        )
    }

    // The order is pulled folders, pulled documents, deleted folders, candidate documents, then
    // documents with missing blocks.
    return result
}

/**
 * 为 pull 中的文件夹和文档生成 restoring 队列项。
 */
fun buildRestoringItems(
    pull: PullDelta,
    remoteRecord: RemoteRecord,
    localRecord: LocalRecord,
    localChanges: LocalChange
): ArrayList<SyncStateUpdateDto> {
    // Candidates are built as in buildRestorableItems. This function does not remove duplicates,
    // and it keeps pulled documents that have deleted pages.
    val localDocsMap = localRecord.docs.associateBy { it.docUuid }
    val restoringCandidateDocs = expandSelection(
        remoteRecord = remoteRecord,
        selectedFolderUuids = localChanges.localOnlyDeletedFolders.keys
    ) + localChanges.localOnlyDeletedDocs.keys
    val result = arrayListOf<SyncStateUpdateDto>()

    // Items are marked restoring and carry only remote edit times. localEditTime keeps the
    // SyncStateUpdateDto default.
    for (pulledFolder in pull.upsertFolders) {
        val remoteFolder = remoteRecord.foldersByUuid[pulledFolder.uuid] ?: continue
        result.add(
            SyncStateUpdateDto(
                itemType = "folder",
                itemUuid = remoteFolder.uuid,
                status = "restoring",
                retryable = false,
                remoteEditTime = remoteFolder.lastEditTime,
                errorMessage = pulledFolder.reason.name,
                displayName = remoteFolder.displayName,
                isRestoring = remoteFolder.uuid in localChanges.localOnlyDeletedFolders
            )
        )
    }

    for (pulledDoc in pull.upsertDocs) {
        val remoteDoc = remoteRecord.docsByUuid[pulledDoc.uuid] ?: continue
        val localDoc = localDocsMap[remoteDoc.uuid]
        // Uses the same three-part test as the pull pass of buildRestorableItems.
        val isRestoring = remoteDoc.uuid in restoringCandidateDocs ||
            pulledDoc.suppressedPageUuids.isNotEmpty() ||
            (localDoc != null && hasMissingBlocks(localDoc, remoteDoc, localChanges))

        result.add(
            SyncStateUpdateDto(
                itemType = "document",
                itemUuid = remoteDoc.uuid,
                status = "restoring",
                retryable = false,
                remoteEditTime = remoteDoc.lastEditTime,
                errorMessage = pulledDoc.reason.name,
                displayName = remoteDoc.displayName,
                pageCount = remoteDoc.pages.size,
                isRestoring = isRestoring,
                coverThumbnailLink = resolvePath(remoteDoc, remoteRecord)
            )
        )
    }

    return result
}

/**
 * Keeps the input order and drops results that toRestoredItem maps to null.
 */
fun List<SyncResult>.toRestoredItems(
    remoteRecord: RemoteRecord
): ArrayList<SyncStateUpdateDto> {
    val items = ArrayList<SyncStateUpdateDto>()
    for (result in this) {
        val item = toRestoredItem(result, remoteRecord)
        if (item != null) {
            items.add(item)
        }
    }
    return items
}

/**
 * Builds one item per result variant. It returns null when a success, or a failure that is neither
 * document nor folder, names a uuid missing from the remote record.
 */
fun toRestoredItem(
    result: SyncResult,
    remoteRecord: RemoteRecord
): SyncStateUpdateDto? {
    return when (result) {
        is SyncResult.FolderSuccess -> {
            // A restored folder that has no remote entry produces no item.
            val folder = remoteRecord.foldersByUuid[result.uuid] ?: return null
            SyncStateUpdateDto(
                itemType = "folder",
                itemUuid = result.uuid,
                status = "restored",
                retryable = false,
                localEditTime = folder.lastEditTime,
                remoteEditTime = folder.lastEditTime,
                displayName = folder.displayName
            )
        }
        is SyncResult.DocumentSuccess -> {
            val doc = remoteRecord.docsByUuid[result.uuid] ?: return null
            // getLatestEditTime fills both edit times. The other builders use lastEditTime, and
            // pageCount comes from the result, not from the remote page list.
            val latest = doc.getLatestEditTime()
            SyncStateUpdateDto(
                itemType = "document",
                itemUuid = result.uuid,
                status = "restored",
                retryable = false,
                localEditTime = latest,
                remoteEditTime = latest,
                pageCount = result.pageCount,
                displayName = doc.displayName,
                coverThumbnailLink = resolvePath(doc, remoteRecord)
            )
        }
        is SyncResult.SkippedMissingBlob -> {
            // A skipped blob is reported even if the document is gone remotely; the fields then
            // fall back to 0 and "". The fileId is appended after "MissingBlob:".
            val doc = remoteRecord.docsByUuid[result.uuid]
            SyncStateUpdateDto(
                itemType = "document",
                itemUuid = result.uuid,
                status = "failed",
                retryable = false,
                remoteEditTime = doc?.lastEditTime ?: 0L,
                errorMessage = "MissingBlob:${result.fileId}",
                displayName = doc?.displayName.orEmpty(),
                pageCount = doc?.pages?.size ?: 0,
                coverThumbnailLink = doc?.let { resolvePath(it, remoteRecord) }.orEmpty()
            )
        }
        is SyncResult.Failed -> {
            // If a uuid is found as both a document and a folder, the document wins. If it is
            // neither, the failure is dropped.
            val remoteDoc = remoteRecord.docsByUuid[result.uuid]
            val remoteFolder = remoteRecord.foldersByUuid[result.uuid]
            when {
                remoteDoc != null -> SyncStateUpdateDto(
                    itemType = "document",
                    itemUuid = result.uuid,
                    status = "failed",
                    retryable = false,
                    remoteEditTime = remoteDoc.lastEditTime,
                    errorMessage = "${result.errorType}: ${result.message}",
                    displayName = remoteDoc.displayName,
                    pageCount = remoteDoc.pages.size,
                    coverThumbnailLink = resolvePath(remoteDoc, remoteRecord)
                )
                remoteFolder != null -> SyncStateUpdateDto(
                    itemType = "folder",
                    itemUuid = result.uuid,
                    status = "failed",
                    retryable = false,
                    remoteEditTime = remoteFolder.lastEditTime,
                    errorMessage = "${result.errorType}: ${result.message}",
                    displayName = remoteFolder.displayName
                )
                else -> null
            }
        }
    }
}

/**
 * Reports every checkpoint folder and document as synced with equal edit times, except uuids in
 * the locally changed sets.
 */
fun collectSyncedItems(
    delta: SyncDelta,
    locallyChangedFolderUuids: LinkedHashSet<String>,
    locallyChangedDocUuids: HashSet<String>
): ArrayList<SyncStateUpdateDto> {
    // Items are taken from the delta's checkpoint, not from its push lists.
    val pushed = delta.checkpoint
    val items = arrayListOf<SyncStateUpdateDto>()

    // Checkpoint folders whose uuid is in locallyChangedFolderUuids are skipped and get no synced
    // item.
    for (folder in pushed.folders) {
        if (folder.uuid in locallyChangedFolderUuids) continue
        items.add(
            SyncStateUpdateDto(
                itemType = "folder",
                itemUuid = folder.uuid,
                status = "synced",
                retryable = false,
                localEditTime = folder.editTime,
                remoteEditTime = folder.editTime
            )
        )
    }

    // Documents are filtered the same way, using locallyChangedDocUuids.
    for (doc in pushed.docs) {
        if (doc.uuid in locallyChangedDocUuids) continue
        items.add(
            SyncStateUpdateDto(
                itemType = "document",
                itemUuid = doc.uuid,
                status = "synced",
                retryable = false,
                localEditTime = doc.editTime,
                remoteEditTime = doc.editTime
            )
        )
    }

    return items
}

/**
 * Only document items with blank links change. A link is looked up through the cover fileId in the
 * refreshed map, then by uuid in the previous queue, and otherwise becomes "". Example: for d1
 * with fileId f1, refreshed {f1: null} and a previous link L, d1 gets L.
 */
fun List<SyncStateUpdateDto>.applyCoverNames(
    coverFileIdsByDocUuid: Map<String, String>,
    refreshedLinksByFileId: Map<String, String?>,
    previousRestoreQueue: List<SyncState>
): ArrayList<SyncStateUpdateDto> {
    // Previous entries with blank links are left out. If a uuid repeats, the last entry wins.
    val previousLinksByUuid: Map<String, String> = previousRestoreQueue
        .asSequence()
        .filter { it.coverThumbnailLink.isNotBlank() }
        .associate { it.itemUuid to it.coverThumbnailLink }

    // Returns a new list. Unchanged items are passed through as they are, and changed ones are
    // copies.
    return ArrayList(map { item ->
        if (item.itemType != "document" || !item.coverThumbnailLink.isBlank()) {
            return@map item
        }

        val coverFileId = coverFileIdsByDocUuid[item.itemUuid]
        // The refreshed map can hold null values, which orEmpty turns into "" so that the
        // previous-queue fallback applies.
        val resolvedLink = coverFileId?.let { refreshedLinksByFileId[it] }.orEmpty()
            .ifEmpty { previousLinksByUuid[item.itemUuid].orEmpty() }

        item.copy(coverThumbnailLink = resolvedLink)
    })
}

/**
 * Copies a previous cover link into blank document items only when the previous entry's
 * remoteEditTime matches. A remotely edited document does not reuse the old link.
 */
fun applyQueuedNames(
    list: List<SyncStateUpdateDto>,
    previousRestoreQueue: List<SyncState>
): ArrayList<SyncStateUpdateDto> {
    // If a uuid repeats, the last non-blank previous entry wins.
    val previousQueueByUuid = previousRestoreQueue
        .asSequence()
        .filter { it.coverThumbnailLink.isNotBlank() }
        .associateBy { it.itemUuid }
    return ArrayList<SyncStateUpdateDto>(list.map { item ->
        val previous = previousQueueByUuid[item.itemUuid]
        // Items are returned as they are if they are not documents, already have a link, have no
        // previous entry, or have a different remoteEditTime.
        if (item.itemType != "document" || !item.coverThumbnailLink.isBlank() ||
            previous == null || previous.remoteEditTime != item.remoteEditTime) {
            return@map item
        }

        item.copy(
            coverThumbnailLink = previous.coverThumbnailLink
        )
    })
}
