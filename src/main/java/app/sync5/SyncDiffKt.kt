/*
 * Turns per-document and per-folder sync decisions, together with the local change record and
 * remote manifest held in a SyncContext, into one SyncDelta of pushes, pulls, deletions, orphaned
 * blob file ids and a checkpoint of skipped items. buildSyncPlan is the main path. The helpers
 * below it classify a saved hash against local and Drive blobs, compare a local document with its
 * remote manifest entry field by field, and keep per-uuid maximum timestamps. The push, pull and
 * delete lists are filled from keys walked in sorted order, so the same inputs give the same list
 * order on every run.
 */
package app.sync5

import app.drive2.DriveFileInfo
import app.editdata.FilterData
import app.sync.manifest.Blob
import app.sync.manifest.Document
import app.sync.manifest.FolderChild
import app.sync.manifest.PageFileIds
import app.sync.manifest.RemotePage
import app.sync7.DocumentCheckpoint
import app.sync7.FolderCheckpoint
import app.sync7.LocalChange
import app.sync7.LocalDoc
import app.sync7.NodeType
import app.sync7.SyncCheckpoint
import app.sync7.latestTimestamp

/**
 * Builds the plan in four passes: the document actions, then the folder actions, then remote
 * folders that are not known locally, then local deletion and edit-time records that match neither
 * a known nor a remote folder. After that it collects blob file ids that no remote page refers to.
 */
internal fun buildSyncPlan(
    context: SyncContext,
    docActions: LinkedHashMap<String, SyncAction>,
    folderActions: LinkedHashMap<String, ResolveAction>,
): SyncDelta {
    val pushFolders = ArrayList<PushFolder>()
    val pushDocuments = ArrayList<PushDocument>()
    val pullFolders = ArrayList<PullFolder>()
    val pullDocuments = ArrayList<PullDocument>()
    val pullDeletes = ArrayList<PullDelete>()
    val pullToTrash = ArrayList<PullDelete>()
    val pushDeletes = ArrayList<PushDelete>()
    val pushToTrash = ArrayList<PushDelete>()
    val skippedFolders = ArrayList<FolderCheckpoint>()
    val skippedDocuments = ArrayList<DocumentCheckpoint>()

    // Sorting the keys makes the output order independent of the map's insertion order.
    for (docUuid in docActions.keys.sorted()) {
        val localChanges = context.localChanges
        val docRemote = docActions.getValue(docUuid)
        if (docRemote is SyncAction.Push) {
            val action = docRemote.value
            // This value is null when the document has no recorded page deletions, and it is
            // passed on as is.
            val pageDeletes = localChanges.pageDeleteUpdatedDocs[docUuid]
            pushDocuments.add(
                PushDocument(
                    uuid = action.uuid,
                    forceCreateMeta = action.forceCreateMeta,
                    advanceLastEditTime = action.advanceLastEditTime,
                    preserveRemotePageUuids = action.preserveRemotePageUuids,
                    pageDeleteIntentRevision = pageDeletes
                )
            )
        } else if (docRemote == SyncAction.Skip) {
            // Pending page deletions still require a push even when the document itself is skipped.
            val pendingPageDeletes = localChanges.pageDeleteUpdatedDocs[docUuid]
            // A skipped document with no pending page deletions is only checkpointed. If it is
            // missing from the remote index, it is left out of the plan entirely.
            if (pendingPageDeletes == null) {
                val remote = context.remoteByUuid[docUuid]
                if (remote == null) continue
                val lastEditTime = latestTimestamp(remote)
                // A later page with the same fileUuid overwrites the time stored for an earlier
                // one.
                val pageTimes = LinkedHashMap<String, Long>()
                for (page in remote.pages) {
                    pageTimes[page.fileUuid] = page.lastEditTime
                }
                skippedDocuments.add(
                    DocumentCheckpoint(
                        uuid = remote.docUuid,
                        latestTimestamp = lastEditTime,
                        pageTimes = pageTimes,
                        false
                    )
                )
            } else {
                // Only the uuid, forceCreateMeta and the deletion revision are set here; every
                // other PushDocument field keeps its default.
                pushDocuments.add(
                    PushDocument(
                        uuid = docUuid,
                        forceCreateMeta = false,
                        pageDeleteIntentRevision = pendingPageDeletes
                    )
                )
            }
        } else if (docRemote != SyncAction.Ignore) {
            if (docRemote is SyncAction.Pull) {
                pullDocuments.add(
                    PullDocument(
                        uuid = docUuid,
                        changeReason = docRemote.reason,
                        suppressedPageUuids = docRemote.suppressedPageUuids,
                        forcePageUuids = docRemote.deletedPageUuids
                    )
                )
            } else if (docRemote is SyncAction.DeleteLocal) {
                // A local deletion always trashes the local copy. It queues a remote trash with
                // the same trash time only when alsoDeleteRemote is set.
                pullToTrash.add(
                    PullDelete(
                        uuid = docUuid,
                        trashTimeMillis = docRemote.trashTimeMillis,
                        localEditTimeMillis = docRemote.localEditTimeMillis
                    )
                )
                if (docRemote.alsoDeleteRemote) {
                    pushToTrash.add(
                        PushDelete(
                            uuid = docUuid,
                            trashTimeMillis = docRemote.trashTimeMillis,
                            origin = DeleteOrigin.CloudDeleteConvergence
                        )
                    )
                }
            } else {
                // DeleteRemoteOnly is the only subtype still expected at this point. Any other
                // subtype throws rather than being dropped silently.
                if (docRemote !is SyncAction.DeleteRemoteOnly) {
                    throw NoWhenBranchMatchedException()
                }
                pushToTrash.add(
                    PushDelete(
                        uuid = docUuid,
                        trashTimeMillis = docRemote.trashTimeMillis,
                        origin = docRemote.origin
                    )
                )
            }
        }
    }

    for (folderUuid in folderActions.keys.sorted()) {
        val folderAction = folderActions.getValue(folderUuid)
        when (folderAction) {
            is ResolveAction.ResolvePush -> pushFolders.add(folderAction.value)
            ResolveAction.ResolveSkip -> {
                // Skipped folders are checkpointed only when they are known locally, using the
                // known folder's own uuid and edit time.
                val knownFolder = context.knownUuids[folderUuid]
                if (knownFolder != null) {
                    skippedFolders.add(
                        FolderCheckpoint(
                            uuid = knownFolder.folderUuid,
                            lastEditTime = knownFolder.lastEditTime
                        )
                    )
                }
            }

            is ResolveAction.ResolvePull -> pullFolders.add(
                PullFolder(
                    uuid = folderUuid,
                    changeReason = ChangeReason.RemoteNewer
                )
            )

            is ResolveAction.ResolveDeleteLocal -> {
                // When the folder also has a local edit time, that time is used as the trash time
                // for a remote delete, so both sides converge on the deletion.
                pullDeletes.add(folderAction.value)
                val editTime = context.localEditTimes[folderUuid]
                if (editTime != null) {
                    pushDeletes.add(
                        PushDelete(
                            uuid = folderUuid,
                            trashTimeMillis = editTime,
                            origin = DeleteOrigin.CloudDeleteConvergence
                        )
                    )
                }
            }
        }
    }

    val changes = context.localChanges
    val localEditTimes = context.localEditTimes
    val knownFolders = context.knownUuids
    val knownFolderUuids = knownFolders.keys
    val remoteRecord = context.remote
    // Only remote folders that are absent locally are considered. Either they are pulled as
    // missing, or they are deleted remotely because a newer local deletion exists.
    for (structFolderRemote in remoteRecord.folders.sortedWith(KeyComparator(0))) {
        if (structFolderRemote.uuid !in knownFolderUuids) {
            val deletedTime = changes.deletedFolders[structFolderRemote.uuid]
            // A local deletion loses to a remote edit at the same time or later. For example,
            // deleted at 100 with a remote edit at 150 gives a pull. Deleted at 200 gives a push
            // delete stamped 200. Equal times also pull.
            if (deletedTime == null || deletedTime <= structFolderRemote.lastEditTime) {
                // Folders deleted only locally are never pulled back, whatever their times are.
                if (!changes.localOnlyDeletedFolders.containsKey(structFolderRemote.uuid)) {
                    pullFolders.add(
                        PullFolder(
                            uuid = structFolderRemote.uuid,
                            changeReason = ChangeReason.MissingLocal
                        )
                    )
                }
            } else {
                pushDeletes.add(
                    PushDelete(
                        uuid = structFolderRemote.uuid,
                        trashTimeMillis = deletedTime,
                        origin = DeleteOrigin.LocalDeleteIntent
                    )
                )
            }
        }
    }

    val remoteFolderUuids = remoteRecord.foldersByUuid.keys
    // This covers local folder deletions that neither side still lists, so the deletion is still
    // sent to the remote.
    for (entry in changes.deletedFolders.toSortedMap().entries) {
        val key = entry.key
        val deleteTime = entry.value
        if (!knownFolders.containsKey(key) && !remoteFolderUuids.contains(key)) {
            pushDeletes.add(
                PushDelete(
                    uuid = key,
                    trashTimeMillis = deleteTime,
                    origin = DeleteOrigin.LocalDeleteIntent
                )
            )
        }
    }

    // These are the uuids already queued for remote deletion, so the edit-time pass below does not
    // add them a second time.
    val pushDeleteUuids = HashSet<String>()
    val iterator = pushDeletes.iterator()
    while (iterator.hasNext()) {
        pushDeleteUuids.add(iterator.next().uuid)
    }

    // Any folder with a local edit time that is neither known locally nor present remotely is
    // queued for remote deletion, stamped with that edit time.
    for (editEntry in localEditTimes.toSortedMap().entries) {
        val uuid = editEntry.key
        val value = editEntry.value
        if (!pushDeleteUuids.contains(uuid) && !knownFolders.containsKey(uuid) && !remoteRecord.foldersByUuid.containsKey(
                uuid
            )
        ) {
            pushDeletes.add(
                PushDelete(
                    uuid = uuid,
                    trashTimeMillis = value,
                    origin = DeleteOrigin.CloudDeleteConvergence
                )
            )
        }
    }

    val pushDelta = PushDelta(pushFolders, pushDocuments, pushDeletes, pushToTrash)
    val pullDelta = PullDelta(pullFolders, pullDocuments, pullDeletes, pullToTrash)
    // This set holds every file id that any remote document's pages refer to. Blobs outside it
    // count as orphaned.
    val referencedFileIds = HashSet<String>()
    for (document in remoteRecord.docs) {
        referencedFileIds.addAll(PageFileIds.collect(document.pages))
    }
    // Blob file ids that no remote page refers to any more.
    val orphaned = remoteRecord.blobs
        .asSequence()
        .filterNot { it.fileId.isEmpty() }
        .map { it.fileId }
        .distinct()
        .filter { fileId -> fileId !in referencedFileIds }
        .toList()
    // The orphaned list follows the order of the remote blobs, not a sorted order. Empty file ids
    // are skipped.
    val cleanupDelta = CleanupDelta(orphanedFileIds = orphaned)
    val syncCheckpoint = SyncCheckpoint(skippedFolders, skippedDocuments)
    return SyncDelta(pushDelta, pullDelta, cleanupDelta, syncCheckpoint)
}

/**
 * Classifies one item from its saved hash, the local blob, and Drive metadata indexed by file id.
 */
internal fun resolveSyncState(
    savedHash: String?,
    localHash: Blob?,
    driveBlobsById: Map<String, DriveFileInfo>,
): SyncStatus {
    // With no saved hash, no local blob means InSync, and any local blob means RemoteChanged.
    if (savedHash == null || savedHash.isEmpty()) {
        return if (localHash == null) SyncStatus.InSync else SyncStatus.RemoteChanged
    }
    if (localHash == null) return SyncStatus.LocalChanged
    // Once BlobMatcher reports equality, the md5 comparison below is never reached.
    if (BlobMatcher.isBlobHashEqual(savedHash, localHash, driveBlobsById)) return SyncStatus.InSync
    // The Drive md5 is looked up only through a non-empty file id on the local blob.
    val driveFileId = localHash.fileId.takeIf { it.isNotEmpty() }
    val remoteMd5 = driveFileId?.let { driveBlobsById[it] }?.md5sum
    if (!remoteMd5.isNullOrEmpty()) {
        val localMd5 = localHash.md5sum
        // These rules are traced with saved a, local a and Drive b, which gives LocalChanged.
        // Saved a, local b and Drive b also gives LocalChanged. Saved a, local b and Drive c is
        // Ambiguous, and so are all three equal.
        return when {
            savedHash == localMd5 && remoteMd5 != localMd5 -> SyncStatus.LocalChanged
            savedHash != localMd5 && remoteMd5 == localMd5 -> SyncStatus.LocalChanged
            else -> SyncStatus.Ambiguous
        }
    }
    // When no Drive md5 can be found, any mismatch counts as a local change.
    return SyncStatus.LocalChanged
}

/**
 * Returns the local page uuids that no remote page has. They are kept in local page order, with
 * duplicates collapsed.
 */
internal fun collectUnmatchedPageUuids(
    localDoc: LocalDoc,
    remoteDoc: Document,
): LinkedHashSet<String> {
    val remotePageUuids = HashSet<String>()
    val iterator = remoteDoc.pages.iterator()
    while (iterator.hasNext()) {
        remotePageUuids.add(iterator.next().fileUuid)
    }
    val unmatched = LinkedHashSet<String>()
    val iterator2 = localDoc.pages.iterator()
    while (iterator2.hasNext()) {
        val uuid = iterator2.next().fileUuid
        if (uuid !in remotePageUuids) {
            unmatched.add(uuid)
        }
    }
    return unmatched
}

/**
 * Returns true for Push, Pull and Skip and false for the other three. The exhaustive when forces
 * any new SyncAction subtype to be classified here.
 */
internal fun isNoOpChange(action: SyncAction): Boolean =
    when (action) {
        is SyncAction.Push, is SyncAction.Pull, SyncAction.Skip -> true
        SyncAction.Ignore, is SyncAction.DeleteLocal, is SyncAction.DeleteRemoteOnly -> false
    }

/**
 * A null time is ignored. An existing time is replaced only by a strictly greater one, so equal
 * times keep the stored value.
 */
internal fun putIfNewer(
    target: HashMap<String, Long>,
    uuid: String,
    time: Long?,
) {
    if (time == null) return
    val maxTime = target[uuid]
    if (maxTime == null || time > maxTime) {
        target[uuid] = time
    }
}

/**
 * When updates is empty, the baseline map itself is returned rather than a copy. Otherwise a new
 * map takes, for each uuid, the larger time. For example, baseline {a:5} with updates {a:3, b:7}
 * gives {a:5, b:7}.
 */
internal fun mergeMaxTimestamps(
    baseline: HashMap<String, Long>,
    updates: Map<String, Long>,
): Map<String, Long> {
    if (updates.isEmpty()) return baseline
    return buildMap {
        putAll(baseline)
        for ((uuid, time) in updates) {
            val existing = this[uuid]
            this[uuid] = maxOf(existing ?: Long.MIN_VALUE, time)
        }
    }
}

/**
 * Returns a short text naming the first field that differs, or null when the documents match.
 * Document fields are checked before pages, and pages are checked in local order.
 */
internal fun describeDifference(
    localDoc: LocalDoc,
    remoteDoc: Document,
    suppressedPages: Set<String>,
): String? {
    if (localDoc.docUuid != remoteDoc.uuid) {
        return "docUuid local=${localDoc.docUuid} remote=${remoteDoc.uuid}"
    }
    if (localDoc.displayName != remoteDoc.displayName) {
        return "displayName local=${localDoc.displayName} remote=${remoteDoc.displayName}"
    }
    if (localDoc.createTime != remoteDoc.createTime) {
        return "createTime local=${localDoc.createTime} remote=${remoteDoc.createTime}"
    }
    if (localDoc.pinnedTime != remoteDoc.pinnedTime) {
        return "pinnedTime local=${localDoc.pinnedTime} remote=${remoteDoc.pinnedTime}"
    }
    if (localDoc.pdfPageSizeType != remoteDoc.pdfPageSizeType) {
        return "pdfPageSizeType local=${localDoc.pdfPageSizeType} remote=${remoteDoc.pdfPageSizeType}"
    }
    if (localDoc.pdfPageOrientationType != remoteDoc.pdfPageOrientationType) {
        return "pdfPageOrientationType local=${localDoc.pdfPageOrientationType} remote=${remoteDoc.pdfPageOrientationType}"
    }
    if (localDoc.sharedTag != remoteDoc.sharedTag) {
        return "sharedTag local=${localDoc.sharedTag} remote=${remoteDoc.sharedTag}"
    }
    if (localDoc.otherJson != remoteDoc.otherJson) {
        // JSON fields are reported by name only, without their values.
        return "otherJson"
    }
    // Remote pages listed in suppressedPages are left out of both the page-set check and the
    // per-page check.
    val remotePagesByUuid = LinkedHashMap<String, RemotePage>()
    val iterator =
        remoteDoc.pages.filter { it.fileUuid !in suppressedPages }.iterator()
    while (iterator.hasNext()) {
        val page = iterator.next()
        remotePagesByUuid[page.fileUuid] = page
    }
    val localPageUuids = HashSet<String>()
    val iterator2 = localDoc.pages.iterator()
    while (iterator2.hasNext()) {
        localPageUuids.add(iterator2.next().fileUuid)
    }
    // Because the two uuid sets are equal, the getValue lookup below always finds a remote page
    // for every local page.
    if (remotePagesByUuid.keys != localPageUuids) {
        return "pageSet local=$localPageUuids remote=${remotePagesByUuid.keys}"
    }
    for (localPage in localDoc.pages) {
        val remotePage = remotePagesByUuid.getValue(localPage.fileUuid)
        // The first field that differs on a page decides the message. Filter data is compared by
        // its parsed value rather than as raw text.
        val diff: String? = when {
            localPage.fileUuid != remotePage.fileUuid -> "fileUuid local=${localPage.fileUuid} remote=${remotePage.fileUuid}"
            localPage.fileName != remotePage.fileName -> "fileName local=${localPage.fileName} remote=${remotePage.fileName}"
            localPage.displayName != remotePage.displayName -> "displayName local=${localPage.displayName} remote=${remotePage.displayName}"
            localPage.pageOrder != remotePage.pageOrder -> "pageOrder local=${localPage.pageOrder} remote=${remotePage.pageOrder}"
            localPage.createTime != remotePage.createTime -> "createTime local=${localPage.createTime} remote=${remotePage.createTime}"
            localPage.note != remotePage.note -> "note"
            localPage.aiFileType != remotePage.aiFileType -> "aiFileType local=${localPage.aiFileType} remote=${remotePage.aiFileType}"
            localPage.cropDataJson != remotePage.cropDataJson -> "cropDataJson"
            !sameFilterData(
                localPage.filterDataJson,
                remotePage.filterDataJson
            ) -> "filterDataJson"

            localPage.ocrResultJson != remotePage.ocrResultJson -> "ocrResultJson"
            localPage.experienceTag != remotePage.experienceTag -> "experienceTag local=${localPage.experienceTag} remote=${remotePage.experienceTag}"
            localPage.otherJson != remotePage.otherJson -> "otherJson"
            else -> null
        }
        if (diff != null) {
            return "page ${localPage.fileUuid} $diff"
        }
    }
    return null
}

// Raw JSON that differs textually still counts as equal when both sides parse to the same filter data.
private fun sameFilterData(
    left: String,
    right: String,
): Boolean {
    if (left == right) return true
    // Once the raw strings differ, an empty string on either side counts as different.
    if (left.isEmpty() || right.isEmpty()) return false
    // A string that fails to parse counts as different, instead of throwing.
    val leftData = runCatching { FilterData.parseRaw(left) }.getOrNull() ?: return false
    val rightData = runCatching { FilterData.parseRaw(right) }.getOrNull() ?: return false
    return leftData == rightData
}

/**
 * Returns the remote page uuids that are absent locally and are recorded as deleted only on the
 * local side. When no such deletions are recorded, it returns an empty set at once.
 */
internal fun collectMissingFileUuids(
    localDoc: LocalDoc,
    remoteDoc: Document,
    localChanges: LocalChange,
): Set<String> {
    if (localChanges.localOnlyDeletedPages.isEmpty()) return emptySet()
    val localPageUuids = HashSet<String>()
    for (page in localDoc.pages) {
        localPageUuids.add(page.fileUuid)
    }
    val missing = HashSet<String>()
    for (page in remoteDoc.pages) {
        val uuid = page.fileUuid
        if (uuid !in localPageUuids && localChanges.localOnlyDeletedPages.containsKey(uuid)) {
            missing.add(uuid)
        }
    }
    return missing
}

/**
 * Maps a folder child to a key with its node type and uuid, so subfolders and documents that share
 * a uuid stay distinct.
 */
internal fun FolderChild.toNodeRef(): FolderChildKey =
    when (this) {
        is FolderChild.SubfolderChild -> FolderChildKey(NodeType.Folder, uuid)
        is FolderChild.DocumentChild -> FolderChildKey(NodeType.Document, uuid)
    }
