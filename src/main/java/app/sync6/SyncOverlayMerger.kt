/*
 * Merges a native remote record with a loaded legacy record into a SourceAwareRemoteView, and
 * later applies confirmed deletes and repairs to such a view. mergeWithLegacy sends absent or
 * failed legacy loads straight to SourceAwareRemoteView.build. It also refuses the merge when the
 * native record already has conflict groups. Otherwise it passes the reconciled legacy load to
 * mergeLegacyOverlay, which quarantines rows whose uuids or blob file ids clash with other owners,
 * keeps the newer row per uuid, trashes or defers rows missing since the pending absence snapshot,
 * and rebuilds folder children from each row's own source. Any IllegalArgumentException raised
 * inside that merge, including its require checks, becomes a Failed legacy load rather than a
 * partial view. applyConfirmedRepairs takes a view whose doc omissions are still unconfirmed and
 * resolves some of them into deletes or repairs.
 */
package app.sync6

import app.sync.manifest.Blob
import app.sync.manifest.Document
import app.sync.manifest.Folder
import app.sync.manifest.FolderChild
import app.sync.manifest.FolderChild.DocumentChild
import app.sync.manifest.FolderChild.SubfolderChild
import app.sync.manifest.getLatestEditTime
import app.sync.manifest.pageBlobFileIds
import app.log.DriveLog
import sync.remote.RemoteRecord
import sync.remote.collectConflictGroups

/** Applies confirmed V1 deletes and db_lock repairs to pending native doc omissions. */
fun SourceAwareRemoteView.applyConfirmedRepairs(
    confirmedDeleteDocUuids: Map<String, LegacyDocMetaState>,
    confirmedRepairDocUuids: LinkedHashSet<String>,
): SourceAwareRemoteView {
    // Returns the same instance when nothing is confirmed, so the unconfirmed delete time and
    // every set stay untouched.
    if (confirmedDeleteDocUuids.isEmpty() && confirmedRepairDocUuids.isEmpty()) return this
    val nativeDocUuids = nativeRecord.docsByUuid.keys
    // Pending omissions are the unconfirmed missing docs the native record still holds; for
    // example, missing {A, B} with native docs {B, C} gives {B}.
    val pendingNativeDocUuids = unconfirmedMissingDocUuids.intersect(nativeDocUuids)
    // Each require throws IllegalArgumentException before anything is copied, so a uuid outside
    // the pending set, or one uuid in both inputs, yields no partial update.
    require(confirmedDeleteDocUuids.keys.all { it in pendingNativeDocUuids }) {
        "sync3 confirmed V1 delete is not a pending native doc omission"
    }
    require(confirmedRepairDocUuids.all { it in pendingNativeDocUuids }) {
        "sync3 confirmed db_lock repair is not a pending native doc omission"
    }
    require(confirmedDeleteDocUuids.keys.intersect(confirmedRepairDocUuids).isEmpty()) {
        "sync3 native doc omission cannot be both delete and repair"
    }
    // Every confirmed delete shares this single time; the copy below throws if it is null and at
    // least one delete is confirmed.
    val deleteTimeMillis = unconfirmedDeleteTimeMillis
    val remainingMissingDocUuids =
        unconfirmedMissingDocUuids - confirmedDeleteDocUuids.keys - confirmedRepairDocUuids
    // The delete time is kept only while some folder, doc or page absence is still unconfirmed;
    // docs just deleted or repaired no longer count.
    val hasUnconfirmedAbsence = unconfirmedMissingFolderUuids.isNotEmpty() ||
        remainingMissingDocUuids.isNotEmpty() ||
        unconfirmedMissingPageUuidsByDoc.isNotEmpty()

    val currentLiveRecord = liveRecord
    // Deleted docs are dropped from both the folder children and the doc list, so no live folder
    // keeps pointing at a removed doc; repaired docs stay live.
    val folders = currentLiveRecord.folders.map { folder ->
        folder.copy(
            children = folder.children.filterNot {
                it is DocumentChild && it.uuid in confirmedDeleteDocUuids
            },
        )
    }
    val docs = currentLiveRecord.docs.filterNot { it.uuid in confirmedDeleteDocUuids }

    return copy(
        liveRecord = currentLiveRecord.copy(folders = folders, docs = docs),
        legacyDocTrashTimes = legacyDocTrashTimes +
            confirmedDeleteDocUuids.mapValues {
                // mapValues runs eagerly, so a null delete time fails here only when at least one
                // delete is confirmed.
                deleteTimeMillis
                    ?: throw IllegalArgumentException("sync3 native doc omission has no V1 delete time")
            },
        legacyMirrorRepairDocUuids = legacyMirrorRepairDocUuids + confirmedRepairDocUuids,
        legacyConfirmedDeleteDocMetaStates = legacyConfirmedDeleteDocMetaStates +
            confirmedDeleteDocUuids,
        unconfirmedMissingDocUuids = remainingMissingDocUuids,
        unconfirmedDeleteTimeMillis = if (hasUnconfirmedAbsence) deleteTimeMillis else null,
    )
}

/**
 * Builds a record with no folders or docs that carries only the view's native blob list.
 */
fun toNativeRecord(view: SourceAwareRemoteView): RemoteRecord = RemoteRecord(
    folders = emptyList(),
    docs = emptyList(),
    blobs = view.nativeRecord.blobs,
)

/**
 * Finds legacy rows whose uuid or page blob file id is owned elsewhere, either natively or by
 * another legacy row, and returns them for quarantine.
 */
private fun buildOwnershipConflicts(
    nativeRecord: RemoteRecord,
    legacyFolders: List<Folder>,
    legacyDocs: List<Document>,
): LegacyOwnershipQuarantine {
    // Native folder, doc and page uuids are indexed with their owner kind, so a legacy row can be
    // checked against what the native side uses the same uuid for.
    val nativeOwners = LinkedHashMap<String, MutableList<LegacyUuidKey>>()
    nativeRecord.folders.forEach { folder ->
        nativeOwners.getOrPut(folder.uuid) { mutableListOf() } += LegacyUuidKey.FolderKey(folder.uuid)
    }
    nativeRecord.docs.forEach { doc ->
        nativeOwners.getOrPut(doc.uuid) { mutableListOf() } += LegacyUuidKey.DocumentKey(doc.uuid)
        doc.pages.forEach { page ->
            nativeOwners.getOrPut(page.uuid) { mutableListOf() } += LegacyUuidKey.PageKey(doc.uuid, page.uuid)
        }
    }
    // Empty file ids are skipped, so two pages with empty ids are never treated as sharing a blob.
    val nativeBlobToDocs = LinkedHashMap<String, MutableSet<String>>()
    nativeRecord.docs.forEach { doc ->
        doc.pages.forEach { page ->
            listOf(page.blob?.fileId, page.previewBlob?.fileId)
                .mapNotNull { it?.takeIf { fileId -> fileId.isNotEmpty() } }
                .forEach { fileId ->
                    nativeBlobToDocs.getOrPut(fileId) { linkedSetOf() } += doc.uuid
                }
        }
    }

    // Legacy uuids and blob file ids are collected the same way, so clashes inside the legacy side
    // itself are found after the loop.
    val legacyOwners = LinkedHashMap<String, MutableList<LegacyUuidKey>>()
    val legacyBlobToDocs = LinkedHashMap<String, MutableSet<String>>()

    val folderConflicts = linkedSetOf<String>()
    val docConflicts = linkedSetOf<String>()
    val pageConflicts = linkedSetOf<String>()
    legacyFolders.forEach { folder ->
        val legacyOwner = LegacyUuidKey.FolderKey(folder.uuid)
        legacyOwners.getOrPut(folder.uuid) { mutableListOf() } += legacyOwner
        // A native folder with the same uuid is not a clash; any native doc or page using this
        // uuid is.
        if ((nativeOwners[folder.uuid].orEmpty()).any { it !is LegacyUuidKey.FolderKey }) {
            folderConflicts += folder.uuid
        }
    }
    legacyDocs.forEach { doc ->
        val legacyDocOwner = LegacyUuidKey.DocumentKey(doc.uuid)
        legacyOwners.getOrPut(doc.uuid) {
            mutableListOf()
        } += legacyDocOwner
        // Only a native DocumentKey for this same uuid passes; a native folder or page carrying
        // the doc's uuid marks the doc.
        if ((nativeOwners[doc.uuid].orEmpty()).any {
                it !is LegacyUuidKey.DocumentKey || it.docUuid != doc.uuid
            }
        ) {
            docConflicts += doc.uuid
        }
        doc.pages.forEach { page ->
            val legacyPageOwner = LegacyUuidKey.PageKey(doc.uuid, page.uuid)
            legacyOwners.getOrPut(page.uuid) { mutableListOf() } += legacyPageOwner
            // A page clashes when the native record has its uuid as anything but a page of this
            // same doc; native D1 owning page P and legacy D2 listing P quarantines D2 and P,
            // while legacy D1 listing P does not.
            if ((nativeOwners[page.uuid].orEmpty()).any {
                    it !is LegacyUuidKey.PageKey || it.docUuid != doc.uuid
                }
            ) {
                docConflicts += doc.uuid
                pageConflicts += page.uuid
            }
            listOfNotNull(page.blob?.fileId, page.previewBlob?.fileId)
                .filter { it.isNotEmpty() }
                .forEach { fileId ->
                    legacyBlobToDocs.getOrPut(fileId) { linkedSetOf() } += doc.uuid
                    val owners = nativeBlobToDocs[fileId].orEmpty()
                    // A file id clashes only when some other native doc references it; a file id
                    // unknown to the native record never clashes here.
                    if (owners.isNotEmpty() && owners.any { it != doc.uuid }) {
                        docConflicts += doc.uuid
                    }
                }
        }
    }
    // Two or more legacy owners for one uuid, such as a folder and a doc sharing it, one page in
    // two docs or a doc listed twice, quarantine every one of them.
    legacyOwners.forEach { (uuid, owners) ->
        if (owners.size < 2) return@forEach
        owners.forEach { owner ->
            when (owner) {
                is LegacyUuidKey.FolderKey -> folderConflicts += owner.folderUuid
                is LegacyUuidKey.DocumentKey -> docConflicts += owner.docUuid
                is LegacyUuidKey.PageKey -> {
                    docConflicts += owner.docUuid
                    pageConflicts += owner.pageUuid
                }
            }
        }
    }
    // A legacy blob shared by several legacy docs quarantines all of them.
    legacyBlobToDocs.forEach { (_, docUuids) ->
        if (docUuids.size > 1) docConflicts += docUuids
    }
    return LegacyOwnershipQuarantine(
        docUuids = docConflicts,
        pageUuids = pageConflicts,
        folderUuids = folderConflicts,
    )
}

/**
 * True when any page's blob or preview file id is in the set; pages without blobs are ignored.
 */
private fun Document.hasChildInSet(uuids: Set<String>): Boolean {
    return pages.any { page ->
        val blobs = listOf(page.blob?.fileId, page.previewBlob?.fileId)
        blobs.any { it != null && it in uuids }
    }
}

/**
 * Unlike hasChildInSet, every page needs at least one file id and all of them in the set, so a doc
 * with no pages returns false.
 */
private fun Document.allChildrenInSet(uuids: Set<String>): Boolean {
    if (pages.isEmpty()) return false
    return pages.all { page ->
        val fileIds = listOfNotNull(page.blob?.fileId, page.previewBlob?.fileId)
        fileIds.isNotEmpty() && fileIds.all { uuid -> uuid in uuids }
    }
}

/**
 * Takes the text after the last '/', empty when the path is null or has no '/', and accepts either
 * the fixed segment literal or a key of this map.
 */
private fun LinkedHashMap<String, *>.isKnownOwner(path: String?): Boolean =
    (path?.substringAfterLast('/', "") ?: "").let { it == "pdf_file/root_f" || containsKey(it) }

/**
 * Maps each child uuid to its parent folder; folders are visited in uuid order, so when a child
 * has two parents the smaller parent uuid is kept and the other is logged, e.g. parents B and A
 * keep A.
 */
private fun List<Folder>.indexFoldersByChild(): Map<String, String> = buildMap {
    this@indexFoldersByChild.sortedBy { it.uuid }.forEach { folder ->
        folder.children.forEach { child ->
            val childUuid = child.uuid
            // putIfAbsent returns the parent already stored, so the same folder listing a child
            // twice logs nothing.
            val previousParent = putIfAbsent(childUuid, folder.uuid)
            if (previousParent != null && previousParent != folder.uuid) {
                DriveLog.e(
                    TAG,
                    "overlay_folder_child_has_multiple_parents",
                    mapOf(
                        "childUuid" to childUuid,
                        "retainedParentUuid" to previousParent,
                        "ignoredParentUuid" to folder.uuid,
                    ),
                )
            }
        }
    }
}

/**
 * Known ids are every referenced file id plus the legacy load's own file id.
 */
private fun LoadResult.Loaded.copyKnownIds(): Set<String> = referencedFileIds + fileId

/**
 * Builds the merged view from one loaded legacy record; its require failures reach mergeWithLegacy
 * as IllegalArgumentException, which replaces the whole view with a Failed load.
 */
private fun mergeLegacyOverlay(
    nativeRecord: RemoteRecord,
    legacy: LoadResult.Loaded,
    nativeParentByChildUuid: Map<String, String>,
    legacyLiveBaseline: LegacyLiveBaseline?,
    pendingLegacyAbsence: LegacyLiveBaseline?,
): SourceAwareRemoteView {
    val nativeBlobFileIds = nativeRecord.blobsByFileId.keys
    // Ownership is checked on all non-orphan rows, including those the legacy load already
    // quarantined, so those rows still count as owners of their uuids.
    val unPrefixedFolders = legacy.folders.filterNot { it.uuid in legacy.orphanFolderUuids }
    val unPrefixedDocs = legacy.docs.filterNot { it.uuid in legacy.orphanDocUuids }
    val ownershipConflicts = buildOwnershipConflicts(
        nativeRecord,
        unPrefixedFolders,
        unPrefixedDocs,
    )
    // Quarantine sets join the legacy load's own quarantines with the clashes found here; linked
    // sets keep insertion order.
    val quarantinedFolderUuids = linkedSetOf<String>().apply {
        addAll(legacy.quarantinedFolderUuids)
        addAll(ownershipConflicts.folderUuids)
    }
    val quarantinedDocUuids = linkedSetOf<String>().apply {
        addAll(legacy.quarantinedDocUuids)
        addAll(ownershipConflicts.docUuids)
    }
    val quarantinedPageUuids = linkedSetOf<String>().apply {
        addAll(legacy.quarantinedPageUuids)
        addAll(ownershipConflicts.pageUuids)
    }

    val hasQuarantine = quarantinedFolderUuids.isNotEmpty() ||
        quarantinedDocUuids.isNotEmpty() ||
        quarantinedPageUuids.isNotEmpty()
    // Any quarantine, even one coming from the legacy load alone, also empties the missing-row
    // sets below and drops the pending absence snapshot.
    if (hasQuarantine) {
        DriveLog.e(
            TAG,
            "overlay_ownership_conflict_quarantine",
            mapOf(
                "quarantinedFolderCount" to quarantinedFolderUuids.size.toString(),
                "quarantinedDocCount" to quarantinedDocUuids.size.toString(),
                "quarantinedPageCount" to quarantinedPageUuids.size.toString(),
            ),
        )
    }

    // The rows actually overlaid exclude orphans and every quarantined uuid.
    val legacyFolders = legacy.folders.filter {
        it.uuid !in legacy.orphanFolderUuids && it.uuid !in quarantinedFolderUuids
    }
    val legacyDocs = legacy.docs.filter {
        it.uuid !in legacy.orphanDocUuids && it.uuid !in quarantinedDocUuids
    }
    // Legacy blob references take the native blob metadata where the native record has the blob.
    val resolvedLegacyDocs = legacyDocs.map { doc ->
        doc.copy(
            pages = doc.pages.map { page ->
                val nativeBlobs = nativeRecord.blobsByFileId
                // Only checksum and size come from the native blob; the file id stays as it is,
                // and a file id the native record lacks keeps the legacy blob unchanged.
                page.copy(
                    blob = page.blob?.let { blob ->
                        nativeBlobs[blob.fileId]?.let { Blob(blob.fileId, it.checksum, it.size) } ?: blob
                    },
                    previewBlob = page.previewBlob?.let { blob ->
                        nativeBlobs[blob.fileId]?.let { Blob(blob.fileId, it.checksum, it.size) } ?: blob
                    },
                )
            },
        )
    }
    // A legacy doc referencing any native blob is left out of the overlay, so its uuid gets the
    // native row or no row at all.
    val nativeBackedDocUuids = resolvedLegacyDocs.asSequence()
        .filter { it.hasChildInSet(nativeBlobFileIds) }
        .mapTo(LinkedHashSet()) { it.uuid }
    val overlayDocs = resolvedLegacyDocs.filter { it.uuid !in nativeBackedDocUuids }
    // Uuids with no native doc are reported as legacy-only backed; uuids whose native doc is
    // absent or references no native blob are reported as missing blobs.
    val legacyOnlyBackedDocUuids = nativeBackedDocUuids - nativeRecord.docsByUuid.keys
    val nativeDocsMissingBlobs = nativeBackedDocUuids.filterTo(LinkedHashSet()) { uuid ->
        val nativeDoc = nativeRecord.docsByUuid[uuid]
        !(nativeDoc != null && nativeDoc.hasChildInSet(nativeBlobFileIds))
    }
    // The rows to be overlaid are checked as a record of their own, together with the native
    // blobs, before merging.
    RemoteRecord(folders = legacyFolders, docs = overlayDocs, blobs = nativeRecord.blobs).validate()
    val legacyParentByChildUuid = legacyFolders.indexFoldersByChild()

    // Each merged row is paired with whether it came from the legacy source.
    val nativeFoldersByUuid = nativeRecord.folders.associateBy(Folder::uuid)
    val legacyFoldersByUuid = legacyFolders.associateBy(Folder::uuid)
    // Keys are sorted, so the merged maps and later the live folder and doc order follow uuid
    // order; a legacy folder replaces the native one only when strictly newer, so equal times of
    // 200 keep native.
    val mergedFolders = (nativeFoldersByUuid.keys + legacyFoldersByUuid.keys).sorted().associateWith { uuid ->
        val nativeFolder = nativeFoldersByUuid[uuid]
        val legacyFolder = legacyFoldersByUuid[uuid]
        when {
            // The key came from one of the two maps, so requireNotNull holds whenever the native
            // side is absent.
            nativeFolder == null -> requireNotNull(legacyFolder) to true
            legacyFolder == null -> nativeFolder to false
            legacyFolder.modifiedTime > nativeFolder.modifiedTime -> legacyFolder to true
            else -> nativeFolder to false
        }
    }
    val nativeDocsByUuid = nativeRecord.docs.associateBy { it.uuid }
    val legacyDocsByUuid = overlayDocs.associateBy { it.uuid }
    val mergedDocs = (nativeDocsByUuid.keys + legacyDocsByUuid.keys).sorted().associateWith { uuid ->
        val nativeDoc = nativeDocsByUuid[uuid]
        val legacyDoc = legacyDocsByUuid[uuid]
        when {
            nativeDoc == null -> requireNotNull(legacyDoc) to true
            legacyDoc == null -> nativeDoc to false
            // Legacy wins on a strictly later latest edit time; every other case goes through the
            // tie rule below.
            legacyDoc.getLatestEditTime() > nativeDoc.getLatestEditTime() -> legacyDoc to true
            else -> {
                // On equal edit times the legacy doc wins only if it keeps every native blob reference
                // and is fully backed by native blobs while the native doc is not.
                val legacyPagesByUuid = legacyDoc.pages.associateBy { it.uuid }
                val prefersLegacy = legacyDoc.getLatestEditTime() == nativeDoc.getLatestEditTime() &&
                    legacyPagesByUuid.keys == nativeDoc.pages.mapTo(HashSet()) { it.uuid } &&
                    nativeDoc.pages.all { nativePage ->
                        val legacyPage = legacyPagesByUuid.getValue(nativePage.uuid)
                        (nativePage.blob == null || legacyPage.blob != null) &&
                            (nativePage.previewBlob == null || legacyPage.previewBlob != null)
                    } &&
                    !nativeDoc.allChildrenInSet(nativeBlobFileIds) &&
                    legacyDoc.allChildrenInSet(nativeBlobFileIds)
                if (prefersLegacy) {
                    DriveLog.e(TAG, "overlay_prefers_legacy_doc", mapOf("docUuid" to uuid))
                    legacyDoc to true
                } else {
                    nativeDoc to false
                }
            }
        }
    }

    // The current legacy state becomes a baseline that carries the previous baseline's generation
    // id.
    val currentBaseline = LegacyLiveBaseline.from(legacy).copy(
        generationId = legacyLiveBaseline?.generationId ?: "",
    )
    // Rows present in the pending absence snapshot but gone from the current legacy source.
    val missingFolderUuids: Set<String> = if (hasQuarantine) {
        emptySet()
    } else {
        // Missing rows are those in the pending snapshot but not the current baseline, e.g.
        // pending docs {A, B} and current {B} give {A}; with no pending snapshot nothing is
        // missing.
        pendingLegacyAbsence?.let { it.folderUuids - currentBaseline.folderUuids } ?: emptySet()
    }
    val missingDocUuids: Set<String> = if (hasQuarantine) {
        emptySet()
    } else {
        pendingLegacyAbsence?.let { it.docUuids - currentBaseline.docUuids } ?: emptySet()
    }
    val missingPageUuidsByDoc: Map<String, Set<String>> = if (hasQuarantine) {
        emptyMap()
    } else {
        pendingLegacyAbsence?.let { previous ->
            buildMap<String, Set<String>> {
                // Pages are compared per doc, and a doc whose pages are all still present gets no
                // entry.
                for ((docUuid, pageUuids) in previous.pageUuidsByDoc) {
                    val missing = pageUuids - currentBaseline.pageUuidsByDoc[docUuid].orEmpty()
                    if (missing.isNotEmpty()) put(docUuid, missing)
                }
            }
        } ?: emptyMap()
    }
    val hasPendingAbsence = missingFolderUuids.isNotEmpty() ||
        missingDocUuids.isNotEmpty() ||
        missingPageUuidsByDoc.isNotEmpty()
    // Missing docs the native record still holds are never trashed; those whose pageBlobFileIds
    // result is non-empty and all native blobs are marked for repair, and the rest stay
    // unconfirmed.
    val missingNativeDocUuids = missingDocUuids.intersect(nativeRecord.docsByUuid.keys)
    val repairableDocUuids = missingNativeDocUuids.filterTo(LinkedHashSet()) { uuid ->
        val blobFileIds = pageBlobFileIds(nativeRecord.docsByUuid.getValue(uuid).pages)
        blobFileIds.isNotEmpty() && blobFileIds.all { it in nativeBlobFileIds }
    }
    val unrepairedDocUuids = missingNativeDocUuids - repairableDocUuids
    // Absence is acted on only with a positive baseline modified time, which also becomes the
    // trash time of every trashed row.
    val trashTime = currentBaseline.modifiedTimeMillis
    val canTrash = pendingLegacyAbsence != null && hasPendingAbsence && trashTime > 0L
    // The old pending snapshot is kept while absence cannot be trashed or a missing doc still
    // exists natively, so the next run compares against it again; otherwise the current baseline
    // becomes the next snapshot, and any quarantine clears it.
    val nextPendingAbsence = when {
        hasQuarantine -> null
        pendingLegacyAbsence != null && hasPendingAbsence &&
            (!canTrash || unrepairedDocUuids.isNotEmpty() || repairableDocUuids.isNotEmpty()) -> pendingLegacyAbsence
        else -> currentBaseline
    }
    if (hasPendingAbsence) {
        DriveLog.e(
            TAG,
            "overlay_pending_legacy_absence",
            mapOf(
                "missingFolderCount" to missingFolderUuids.size.toString(),
                "missingDocCount" to missingDocUuids.size.toString(),
                "missingPageDocCount" to missingPageUuidsByDoc.size.toString(),
            ),
        )
    }
    val trashedFolderUuids: Set<String> = if (canTrash) missingFolderUuids else emptySet()
    // Docs still in the native record, and page absences under them, are excluded from trashing.
    val trashedDocUuids: Set<String> = if (canTrash) missingDocUuids - missingNativeDocUuids else emptySet()
    val trashedPageUuidsByDoc: Map<String, Set<String>> = if (canTrash) {
        missingPageUuidsByDoc.filterKeys { it !in missingNativeDocUuids }
    } else {
        emptyMap()
    }
    // Without a usable trash time the absences are reported as unconfirmed instead of trashed.
    val deferAbsence = hasPendingAbsence && !canTrash
    val unconfirmedFolderUuids: Set<String> = if (deferAbsence) missingFolderUuids else emptySet()
    // Unrepaired native docs stay unconfirmed even when trashing is allowed; repairable docs are
    // never listed here.
    val unconfirmedDocUuids = buildSet {
        addAll(unrepairedDocUuids)
        if (deferAbsence) addAll(missingDocUuids - repairableDocUuids)
    }
    val unconfirmedPageUuidsByDoc: Map<String, Set<String>> = if (deferAbsence) {
        missingPageUuidsByDoc.filterKeys { it !in missingNativeDocUuids }
    } else {
        emptyMap()
    }

    val mergedFolderEntries = mergedFolders.toMutableMap()
    val mergedDocEntries = mergedDocs.toMutableMap()
    val folderTrashTimes = trashedFolderUuids.associateWith { trashTime }.toMutableMap()
    val docTrashTimes = trashedDocUuids.associateWith { trashTime }.toMutableMap()
    val pageTrashTimes = trashedPageUuidsByDoc
        .mapValues { (_, pageUuids) -> pageUuids.associateWith { trashTime } }
        .toMutableMap()
    // Rows edited after the absence time survive; the rest leave the live view.
    for (uuid in folderTrashTimes.keys.toList()) {
        val folder = mergedFolderEntries[uuid]?.first
        // A row edited after the trash time keeps its live entry and loses its trash time, e.g.
        // trash time 1000 and folder modified 1200; otherwise its entry is removed, even if none
        // existed.
        if (folder != null && folder.modifiedTime > trashTime) {
            folderTrashTimes.remove(uuid)
            continue
        }
        mergedFolderEntries.remove(uuid)
    }
    for (uuid in docTrashTimes.keys.toList()) {
        val doc = mergedDocEntries[uuid]?.first
        if (doc != null && doc.getLatestEditTime() > trashTime) {
            docTrashTimes.remove(uuid)
            continue
        }
        mergedDocEntries.remove(uuid)
        // Trashing a whole doc also drops its per-page trash times, since the doc entry is gone.
        pageTrashTimes.remove(uuid)
    }
    for (docUuid in pageTrashTimes.keys.toList()) {
        // Page trash times for a doc with no merged entry are kept as they are.
        val doc = mergedDocEntries[docUuid]?.first ?: continue
        if (doc.getLatestEditTime() > trashTime) {
            pageTrashTimes.remove(docUuid)
        } else {
            // The remaining pages keep their order, and the entry keeps its source flag.
            val remainingPages = doc.pages.filter { it.uuid !in pageTrashTimes[docUuid].orEmpty() }
            mergedDocEntries[docUuid] = doc.copy(pages = remainingPages) to mergedDocEntries.getValue(docUuid).second
        }
    }

    val liveFoldersByUuid = mergedFolderEntries.mapValues { it.value.first }
    val liveDocsByUuid = mergedDocEntries.mapValues { it.value.first }
    // Source flags decide which parent index each row uses below.
    val legacySourcedFolderUuids = mergedFolderEntries.entries.asSequence()
        .filter { it.value.second }
        .mapTo(LinkedHashSet()) { it.key }
    val legacySourcedDocUuids = mergedDocEntries.entries.asSequence()
        .filter { it.value.second }
        .mapTo(LinkedHashSet()) { it.key }
    val childrenByParent = LinkedHashMap<String, MutableList<FolderChild>>()
    for ((uuid, entry) in mergedFolderEntries) {
        // Legacy-sourced rows take their parent from the legacy folders and native rows from the
        // native index; a row whose parent is not live stays in the record but under no folder.
        val parentUuid = if (entry.second) legacyParentByChildUuid[uuid] else nativeParentByChildUuid[uuid]
        if (parentUuid != null && parentUuid in liveFoldersByUuid) {
            childrenByParent.getOrPut(parentUuid) { mutableListOf() } += SubfolderChild(uuid)
        }
    }
    for ((uuid, entry) in mergedDocEntries) {
        val parentUuid = if (entry.second) legacyParentByChildUuid[uuid] else nativeParentByChildUuid[uuid]
        if (parentUuid != null && parentUuid in liveFoldersByUuid) {
            childrenByParent.getOrPut(parentUuid) { mutableListOf() } += DocumentChild(uuid)
        }
    }
    // Children are rebuilt from scratch, with subfolders before documents because false sorts
    // first, and each group ordered by uuid.
    val liveFolders = liveFoldersByUuid.values.map { folder ->
        folder.copy(
            children = childrenByParent[folder.uuid].orEmpty()
                .sortedWith(compareBy<FolderChild> { it is DocumentChild }.thenBy { it.uuid }),
        )
    }
    // Blobs always come from the native record, whichever source each row came from.
    val liveRecord = RemoteRecord(
        folders = liveFolders,
        docs = liveDocsByUuid.values.toList(),
        blobs = nativeRecord.blobs,
    )
    // Conflict descriptions the native record already has are tolerated; any new one fails this
    // require.
    val nativeConflicts = nativeRecord.conflictDescriptions().toSet()
    val introducedConflicts = liveRecord.conflictDescriptions().filter { it !in nativeConflicts }
    require(introducedConflicts.isEmpty()) {
        "sync3 legacy overlay introduced ownership conflict: " + introducedConflicts.joinToString("; ")
    }

    DriveLog.e(
        TAG,
        "sync3 olV=",
        mapOf(
            "folderUuid" to legacy.folders.size.toString(),
            "foldersR" to unPrefixedFolders.size.toString(),
            "docOrphan" to legacy.orphanDocUuids.size.toString(),
            "docUuid" to legacy.docs.size.toString(),
            "docsR" to unPrefixedDocs.size.toString(),
        ),
    )

    // && binds tighter than ||, so this reads as all sets empty, or trashTime <= 0; unconfirmed
    // docs {A} with trash time 0 still give null.
    val unconfirmedDeleteTimeMillis = if (
        unconfirmedFolderUuids.isEmpty() && unconfirmedDocUuids.isEmpty() && unconfirmedPageUuidsByDoc.isEmpty() ||
        trashTime <= 0L
    ) {
        null
    } else {
        trashTime
    }

    // The confirmed-delete map starts empty and the absence state is NotApplicable;
    // applyConfirmedRepairs later adds confirmed deletes and repairs.
    return SourceAwareRemoteView(
        nativeRecord = nativeRecord,
        liveRecord = liveRecord,
        legacyLoad = legacy,
        legacySourcedFolderUuids,
        legacySourcedDocUuids,
        legacy.copyKnownIds(),
        folderTrashTimes,
        legacyDocTrashTimes = docTrashTimes,
        pageTrashTimes,
        legacyMirrorRepairDocUuids = repairableDocUuids,
        legacyConfirmedDeleteDocMetaStates = emptyMap(),
        legacyOnlyBackedDocUuids,
        nativeDocsMissingBlobs,
        quarantinedFolderUuids = quarantinedFolderUuids,
        quarantinedDocUuids = quarantinedDocUuids,
        quarantinedPageUuids = quarantinedPageUuids,
        unconfirmedMissingFolderUuids = unconfirmedFolderUuids,
        unconfirmedMissingDocUuids = unconfirmedDocUuids,
        unconfirmedMissingPageUuidsByDoc = unconfirmedPageUuidsByDoc,
        unconfirmedDeleteTimeMillis = unconfirmedDeleteTimeMillis,
        legacyLiveBaseline = legacyLiveBaseline,
        pendingLegacyAbsence = nextPendingAbsence,
        legacyAbsenceState = LegacyAbsenceState.NotApplicable,
    )
}

fun mergeWithLegacy(
    nativeRecord: RemoteRecord,
    legacyResult: LoadResult,
    legacyLiveBaseline: LegacyLiveBaseline?,
    knownLegacyReferencedBlobFileIds: Set<String> = emptySet(),
    pendingLegacyAbsence: LegacyLiveBaseline? = legacyLiveBaseline,
    remoteGenerationId: String = "",
    isRefreshSnapshot: Boolean = false,
): SourceAwareRemoteView {
    // A Loaded result continues to the overlay; every other case returns from inside this when.
    val legacyLoadResult = when {
        legacyResult is LoadResult.Loaded -> legacyResult
        // An absent legacy file with a known baseline goes through a two-step confirmation keyed
        // by the remote generation id.
        legacyResult is LoadResult.Absent && legacyLiveBaseline != null -> {
            // Only a refresh snapshot with a non-blank generation id can start or confirm an
            // absence.
            val generationId = remoteGenerationId.takeIf {
                isRefreshSnapshot && it.isNotBlank()
            }
            // Absence is confirmed when the baseline already records this generation as its
            // pending absent generation, i.e. the same generation is seen absent a second time.
            val isConfirmed = generationId != null &&
                legacyLiveBaseline.pendingAbsentGenerationId == generationId
            // A passed pending snapshot is reused only for the same file id and the same pending
            // generation, and this check does not need a refresh snapshot.
            val pendingAbsence = pendingLegacyAbsence?.takeIf {
                remoteGenerationId.isNotBlank() && it.fileId == legacyLiveBaseline.fileId &&
                    it.pendingAbsentGenerationId == remoteGenerationId
            }
            // Confirmation clears the pending snapshot; otherwise the reused snapshot wins, then
            // the baseline stamped with this generation, else none.
            val updatedPending = when {
                isConfirmed -> null
                pendingAbsence != null -> pendingAbsence
                generationId != null -> legacyLiveBaseline.copy(
                    pendingAbsentGenerationId = generationId,
                )
                else -> null
            }
            DriveLog.e(TAG, "sync3 legacy V1 absent")
            return SourceAwareRemoteView.build(
                nativeRecord = nativeRecord,
                legacyLoadResult = legacyResult,
                knownLegacyReferencedBlobFileIds = knownLegacyReferencedBlobFileIds,
                legacyLiveBaseline = legacyLiveBaseline,
                pendingLegacyAbsence = updatedPending,
                legacyAbsenceState = if (isConfirmed) {
                    LegacyAbsenceState.Confirmed
                } else {
                    LegacyAbsenceState.Deferred
                }
            )
        }

        else -> return SourceAwareRemoteView.build(
            nativeRecord = nativeRecord,
            legacyLoadResult = legacyResult,
            knownLegacyReferencedBlobFileIds = knownLegacyReferencedBlobFileIds,
            legacyLiveBaseline = legacyLiveBaseline,
        )
    }
    // A native record with conflict groups is not merged at all; the legacy side is reported as
    // Failed, while its known file ids are still passed on.
    if (nativeRecord.collectConflictGroups().isNotEmpty()) {
        DriveLog.e(TAG, "sync3 native V2 has duplicate child parents; refuse v1 merge")
        return SourceAwareRemoteView.build(
            nativeRecord = nativeRecord,
            legacyLoadResult = LoadResult.Failed("overlay", "sync3 native folder child ownership conflict"),
            knownLegacyReferencedBlobFileIds = legacyLoadResult.copyKnownIds(),
            legacyLiveBaseline = legacyLiveBaseline,
        )
    }
    try {
        // Native parents are indexed once here and used for native-sourced rows during the merge.
        val nativeParentByChildUuid = nativeRecord.folders.indexFoldersByChild()
        // The legacy load is first reconciled with the baseline; a different instance coming back
        // is only logged.
        val filteredLegacy = CameraMoreMenu.reconcileWithBaseline(
            legacyLoadResult,
            legacyLiveBaseline,
        )
        if (filteredLegacy !== legacyLoadResult) {
            DriveLog.e(TAG, "sync3 olV")
        }
        return mergeLegacyOverlay(
            nativeRecord,
            filteredLegacy,
            nativeParentByChildUuid,
            legacyLiveBaseline,
            pendingLegacyAbsence,
        )
    } catch (error: IllegalArgumentException) {
        // Any IllegalArgumentException from the steps above, including the merge's require checks,
        // yields a Failed load carrying the error message or, if there is none, the exception
        // class name.
        DriveLog.e(
            TAG,
            "sync3 olV has duplicate V1 child parents; refuse v1 merge",
        )
        return SourceAwareRemoteView.build(
            nativeRecord = nativeRecord,
            legacyLoadResult = LoadResult.Failed("overlay", error.message ?: error::class.java.simpleName),
            knownLegacyReferencedBlobFileIds = legacyLoadResult.copyKnownIds(),
            legacyLiveBaseline = legacyLiveBaseline,
        )
    }
}

/**
 * Returns small's folders and docs first, then this record's rows whose uuid small lacks, so
 * small's rows replace same-uuid rows here; this {A, B} and small {B'} give {B', A}. Blobs come
 * from this record only.
 */
fun RemoteRecord.subtractRecords(small: RemoteRecord): RemoteRecord {
    val folders = small.folders + this.folders.filter { it.uuid !in small.foldersByUuid }
    val docs = small.docs + this.docs.filter { it.uuid !in small.docsByUuid }
    return RemoteRecord(
        folders = folders,
        docs = docs,
        blobs = blobs,
    )
}
