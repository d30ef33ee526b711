/*
 * Private helpers that turn local folders, documents and pages into manifest entries, checkpoints
 * and a push plan. orderPushes sequences document pushes from page ownership changes and waives
 * constraints only to break cycles. recordPlannedItem collects blob candidates per page slot into
 * a shared two-level map through getOrCreateEntry.
 */
package app.sync10

import app.sync.manifest.Blob
import app.sync.manifest.Document
import app.sync.manifest.Folder
import app.sync.manifest.FolderChild
import app.sync.manifest.RemotePage
import app.sync5.PushDocument
import app.sync7.DocumentCheckpoint
import app.sync7.LocalDoc
import app.sync7.LocalFolder
import app.sync7.LocalFolderChildType
import app.sync7.LocalPage
import sync.remote.RemoteRecord

private fun mergeMaxValues(
    base: Map<String, Long>,
    updates: Map<String, Long>,
): Map<String, Long> {
    // Returns base itself when updates is empty; otherwise each key keeps the larger value, so
    // {a:5} with {a:3, b:7} gives {a:5, b:7}.
    if (updates.isEmpty()) return base
    return buildMap {
        putAll(base)
        for ((key, value) in updates) {
            // Long.MIN_VALUE makes a key missing from base take the update value unchanged.
            put(key, maxOf(get(key) ?: Long.MIN_VALUE, value))
        }
    }
}

// Pushes a document that takes over a page before the pushed document that still owns it;
// cycles are broken by the smallest uuid, whose pending targets are waived.
private fun orderPushes(
    incomingPuts: List<PushDocument>,
    localDocuments: LinkedHashMap<String, LocalDoc>,
    existingOwners: LinkedHashMap<String, List<RemotePageOwner>>,
): DocumentPushOrder {
    // With zero or one push, or when no constraints are found below, the input order is kept and
    // both target maps are empty.
    if (incomingPuts.size <= 1) {
        return DocumentPushOrder(incomingPuts, emptyMap(), emptyMap())
    }

    val sourceByFileUuid = buildMap<String, String> {
        for (document in localDocuments.values) {
            for (page in document.pages) {
                // A page listed by several local documents belongs to the first of them in
                // iteration order.
                putIfAbsent(page.fileUuid, document.docUuid)
            }
        }
    }
    val incomingUuids = incomingPuts.mapTo(HashSet()) { it.uuid }
    val incomingPredecessors = mutableMapOf<String, MutableSet<String>>()

    for ((fileUuid, incomingOwner) in sourceByFileUuid) {
        val existingOwnerUuids = existingOwners[fileUuid].orEmpty().mapTo(LinkedHashSet()) { it.docUuid }
        // Page p owned remotely by A but locally by B, with both pushed, gives predecessors of A =
        // {B}; an owner that already holds the page adds nothing.
        if (incomingOwner in existingOwnerUuids) continue
        for (existingOwner in existingOwnerUuids) {
            if (existingOwner != incomingOwner && existingOwner in incomingUuids) {
                incomingPredecessors.getOrPut(existingOwner) { linkedSetOf() }.add(incomingOwner)
            }
        }
    }
    if (incomingPredecessors.isEmpty()) {
        return DocumentPushOrder(incomingPuts, emptyMap(), emptyMap())
    }

    val remaining = LinkedHashMap<String, PushDocument>()
    for (put in incomingPuts) {
        remaining[put.uuid] = put
    }
    val ordered = ArrayList<PushDocument>(incomingPuts.size)
    val waivedTargetsBySource = mutableMapOf<String, Set<String>>()
    while (remaining.isNotEmpty()) {
        // Picks the smallest remaining uuid with no predecessor still remaining; predecessors that
        // are not being pushed never block.
        val next = remaining.keys.sorted().firstOrNull { uuid ->
            val predecessors = incomingPredecessors[uuid].orEmpty()
            predecessors.none { it in remaining }
        }
        val selected = if (next != null) {
            next
        } else {
            // A cycle occurs when, say, A and B take pages from each other: the smallest uuid A
            // goes first and its pending predecessors {B} are waived.
            val forced = remaining.keys.minOrNull()!!
            waivedTargetsBySource[forced] =
                incomingPredecessors[forced].orEmpty().filterTo(linkedSetOf()) { it in remaining }
            forced
        }
        ordered += remaining.remove(selected)!!
    }
    return DocumentPushOrder(
        puts = ordered,
        requiredTargetsBySource = incomingPredecessors.mapValues { (_, targets) -> targets.toSet() },
        waivedTargetsBySource = waivedTargetsBySource,
    )
}

private fun LocalDoc.toSnapshot(
    stateDocumentBoundary: Long,
    retainPageOwnership: Boolean,
): DocumentCheckpoint {
    // If two pages share a fileUuid, associate keeps the last one's edit time.
    val pageTimes = pages.associate { it.fileUuid to it.lastEditTime }
    return DocumentCheckpoint(
        docUuid = docUuid,
        documentBoundary = stateDocumentBoundary,
        pageTimes = pageTimes,
        retainPageOwnership = retainPageOwnership,
    )
}

private fun LocalFolder.buildDocumentEntry(
    excludedFolderUuids: Set<String>,
    remoteDocuments: ArrayList<FolderChild>,
): Folder {
    val folderChildren = children
        .filterNot { it.uuid in excludedFolderUuids }
        .map {
            when (it.type) {
                LocalFolderChildType.SUBFOLDER -> FolderChild.SubfolderChild(it.uuid)
                LocalFolderChildType.DOCUMENT -> FolderChild.DocumentChild(it.uuid)
            }
        }
    // Local children replace remote ones with the same uuid and follow the remaining remote ones;
    // exclusion applies only to local children.
    val documentOwned = folderChildren.mapTo(HashSet()) { it.uuid }
    return Folder(
        folderUuid = folderUuid,
        displayName = displayName,
        createTime = createTime,
        lastEditTime = lastEditTime,
        pinnedTime = pinnedTime,
        children = remoteDocuments.filterNot { it.uuid in documentOwned } + folderChildren,
        otherJson = otherJson,
    )
}

/**
 * Copies page fields unchanged and substitutes the given image and ink blobs.
 */
private fun LocalPage.toFileEntry(
    imageBlob: Blob,
    inkBlob: Blob,
): RemotePage = RemotePage(
    fileUuid = fileUuid,
    fileName = fileName,
    displayName = displayName,
    pageOrder = pageOrder,
    createTime = createTime,
    lastEditTime = lastEditTime,
    note = note,
    aiFileType = aiFileType,
    cropDataJson = cropDataJson,
    filterDataJson = filterDataJson,
    ocrResultJson = ocrResultJson,
    image = imageBlob,
    ink = inkBlob,
    experienceTag = experienceTag,
    otherJson = otherJson,
)

private fun LinkedHashMap<RemoteBlobPageSlot, LinkedHashMap<String, MutableRemoteBlobCandidate>>.getOrCreateEntry(
    slot: RemoteBlobPageSlot,
    blob: Blob,
): MutableRemoteBlobCandidate {
    val slotMap = getOrPut(slot) { LinkedHashMap() }
    // An existing candidate keeps its original blob; missing entries are created in insertion
    // order.
    return slotMap.getOrPut(blob.fileId) { MutableRemoteBlobCandidate(blob) }
}

private fun recordPlannedItem(
    scan: RemoteRecord,
    page: RemotePage,
    observedPages: LinkedHashMap<RemoteBlobPageSlot, LinkedHashMap<String, MutableRemoteBlobCandidate>>,
    tombstone: Document,
    pageSlot: String,
    fallbackBlob: Blob?,
) {
    // A missing blob or an empty fileId records nothing.
    if (fallbackBlob == null || fallbackBlob.fileId.isEmpty()) return
    val remote = scan.blobsByFileId[fallbackBlob.fileId]
    // Scan metadata for this fileId takes precedence over the page's blob.
    val blob = remote?.let {
        Blob(
            fileId = it.id,
            md5 = it.md5sum,
            size = it.sizeBytes,
        )
    } ?: fallbackBlob
    val entry = observedPages.getOrCreateEntry(RemoteBlobPageSlot(pageSlot, page.fileUuid), blob)
    // Overwriting makes the latest call's blob win, and the tombstone's uuid joins the referencing
    // owners.
    entry.blob = blob
    entry.referencedOwnerDocUuids += tombstone.uuid
}
