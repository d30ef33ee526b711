/*
 * Restores the documents and folders of a pull delta and returns every outcome collected, paired
 * with the documents that produced a DocumentRestored outcome. invoke sorts the delta's documents
 * and merges them with the executor's pending delta. It restores the delta's folders in the
 * executor's order, then runs a scheduling loop. Each round fails documents whose pages a local
 * document will never release, launches at most three ready restores in launchScope, and waits for
 * whichever finishes first or for the watched state to name new documents. enqueueDocuments,
 * restoreFolders and completeFolders share the maps and sets built in invoke, moving folder
 * statuses from restoring to restored.
 */
package app.sync10

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.sync.Semaphore
import local.LocalIndex
import app.sync7.LocalRecord
import outcome.RestoreOutcome
import app.sync5.PullDelta
import app.sync5.PullDocument
import app.sync5.PullFolder
import sync.remote.RemoteRecord
import selection.SyncSelection
import app.sync.result.FileResult
import source.ItemKind
import status.StatusEntry

/**
 * All bookkeeping is local to invoke, so the only state that survives between calls is the
 * constructor arguments.
 */
class RestoreApplyDocumentsContinuation(
	private val pullDelta: PullDelta,
	private val localIndex: LocalIndex,
	private val localRecords: LocalRecord,
	private val remoteRecord: RemoteRecord,
	private val folderId: String,
	private val sourceRecords: List<FileResult>,
	private val scope: Set<String>,
	private val executor: SyncExecutor,
) : suspend (CoroutineScope) -> Pair<List<RestoreOutcome>, List<PullDocument>> {

	override suspend fun invoke(launchScope: CoroutineScope): Pair<List<RestoreOutcome>, List<PullDocument>> {
		val priorities = executor.documentPriorities()
		// compareBy places null keys first, so documents without a priority sort ahead of
		// prioritised ones; ties fall to remote page count, then id.
		val comparator = compareBy<PullDocument> { priorities[it.id] }
			.thenBy { remoteRecord.documents[it.id]?.pages?.count() }
			.thenBy { it.id }
		val documents = pullDelta.documents.sortedWith(comparator)
		// distinctBy keeps the first copy, so a pull-delta document wins over a pending-delta
		// document with the same id.
		val queued = (documents + executor.pendingDelta.documents)
			.distinctBy { it.id }
			.sortedWith(comparator)

		// Only this pull's documents count toward the total here; pending-delta documents add
		// their pages in enqueueDocuments once requested.
		var pageTotal = 0
		for (doc in documents) {
			val remoteDoc = remoteRecord.documents[doc.id]
			pageTotal += if (remoteDoc != null) {
				executor.downloadablePages(SyncExecutor.withPages(remoteDoc, doc.pageFilter)).size
			} else {
				0
			}
		}
		executor.progress.counter.addTotal(pageTotal)

		val localById = localRecords.documents.associateBy { it.id }
		// Maps each local page id to every local document containing it.
		val ownersByPage = LinkedHashMap<String, MutableSet<String>>()
		for (localDoc in localRecords.documents) {
			for (page in localDoc.pages) {
				ownersByPage.getOrPut(page.id) { LinkedHashSet() }.add(localDoc.id)
			}
		}
		// Other local documents that still own pages of each queued document.
		val localOwners = queued.associate { doc ->
			val remoteDoc = remoteRecord.documents[doc.id]
				?: throw IllegalStateException("sync3 pull doc missing remote meta: " + doc.id)
			// Only pages inside the document's page filter are checked, so owners of filtered-out
			// pages never block it.
			val narrowed = SyncExecutor.withPages(remoteDoc, doc.pageFilter)
			val owners = LinkedHashSet<String>()
			for (page in narrowed.pages) {
				owners.addAll(ownersByPage[page.id] ?: emptySet())
			}
			// A document owning its own pages is not a conflict.
			owners.remove(doc.id)
			doc.id to owners
		}

		// Owners in this set no longer hold their pages; Unchanged records and non-document kinds
		// contribute nothing.
		val removedLocally = HashSet<String>()
		for (record in sourceRecords) {
			val id = when (record) {
				is FileResult.Deleted -> record.id.takeIf { record.kind == ItemKind.DOCUMENT }
				is FileResult.SkippedMissing -> record.id.takeIf { record.kind == ItemKind.DOCUMENT }
				is FileResult.Unchanged -> null
			}
			if (id != null) {
				removedLocally.add(id)
			}
		}
		// Used only to choose the failure reason for blocked documents.
		val deletedIds = HashSet<String>()
		for (delete in pullDelta.deletes) {
			deletedIds.add(delete.id)
		}

		// The semaphore and tracker are passed to every restoreDocument call, so all concurrent
		// restores share them.
		val semaphore = Semaphore(6)
		val tracker = SyncExecutor.DownloadTracker()
		val indexed = LinkedHashMap<String, IndexedValue<PullDocument>>()
		// The position in the sorted queue is the index handed to restoreDocument.
		queued.mapIndexed { index, doc -> doc.id to IndexedValue(index, doc) }.toMap(indexed)
		val pending = LinkedHashMap<String, IndexedValue<PullDocument>>()
		// Pending-delta documents wait in indexed until the watched state requests them.
		documents.mapNotNull { doc -> indexed[doc.id]?.let { doc.id to it } }.toMap(pending)
		val requested = LinkedHashSet<String>()
		for (doc in documents) {
			requested.add(doc.id)
		}
		val folders = pullDelta.folders
		val foldersById = LinkedHashMap<String, PullFolder>()
		// Pending-delta folders are put last, so they replace a pull folder with the same id.
		for (folder in folders + executor.pendingDelta.folders) {
			foldersById[folder.id] = folder
		}

		val finishedDocs = HashSet<String>()
		val restoredFolders = LinkedHashMap<String, RestoreOutcome.FolderRestored>()
		val attemptedFolders = HashSet<String>()
		val completedFolders = HashSet<String>()
		val outcomes = ArrayList<RestoreOutcome>()
		val restoredDocs = ArrayList<PullDocument>()

		for (folder in executor.orderFolders(remoteRecord, folders)) {
			// Stops restoring further folders once a stop is requested, or when the run is neither
			// user-initiated nor allowed to restore.
			if (executor.isStopRequested() || !(executor.isUserInitiated() || executor.options.allowRestore)) {
				break
			}
			// Folders are restored one per call, so each gets its own status writes in the
			// executor's order.
			restoreFolders(
				outcomes, foldersById, attemptedFolders, restoredFolders, completedFolders, finishedDocs,
				listOf(folder.id),
			)
		}

		val skipped = ArrayList<String>()
		val running = LinkedHashMap<Deferred<List<RestoreOutcome>>, IndexedValue<PullDocument>>()
		val restoreState = executor.restoreState
		// The state is watched only when watchState is on and an explicit document id list exists.
		val watchedState =
			if (!executor.options.watchState || executor.options.documentIds == null) null else restoreState

		while (true) {
			if (pending.isEmpty() && running.isEmpty()) {
				break
			}
			watchedState?.value?.documentIds?.let { stateIds ->
				enqueueDocuments(
					requested, outcomes, foldersById, attemptedFolders, restoredFolders, completedFolders,
					finishedDocs, indexed, pending, stateIds,
				)
			}

			// An owner that is pending or running may still release its pages, so it does not
			// count as blocking.
			val claimed = LinkedHashSet<String>()
			claimed.addAll(pending.keys)
			for (entry in running.values) {
				claimed.add(entry.value.id)
			}
			// Documents whose pages are still held by a local document nobody will release.
			val blocked = pending.values.filter { entry ->
				val owners = localOwners[entry.value.id] ?: emptySet()
				// Example: A shares a page with local B, and B is not removed, not finished and
				// not claimed, so A is blocked.
				owners.any { it !in removedLocally && it !in finishedDocs && it !in claimed }
			}
			if (blocked.isNotEmpty()) {
				for (entry in blocked) {
					pending.remove(entry.value.id)
				}
				val failures = blocked.map { entry ->
					val doc = entry.value
					val owners = (localOwners[doc.id] ?: emptySet())
						.filterTo(LinkedHashSet()) { it !in removedLocally && it !in finishedDocs }
					// The reason is MoveDependencyFailed when a remaining owner was deleted by the
					// pull or is a queued document, for example one that failed earlier.
					val reason = if (owners.any { it in deletedIds || indexed.containsKey(it) }) {
						"MoveDependencyFailed"
					} else {
						"LocalOwnershipConflict"
					}
					RestoreOutcome.Failed(
						doc.id,
						reason,
						"Local page owner was not removed: " + owners.sorted().joinToString(),
					)
				}
				executor.reportFailures(folderId, remoteRecord, failures)
				outcomes.addAll(failures)
				// Removing blocked documents shrinks claimed, which can block documents they
				// owned, so the check runs again.
				continue
			}

			val ready = pending.values.filter { entry ->
				val owners = localOwners[entry.value.id] ?: emptySet()
				owners.none { it !in removedLocally && it !in finishedDocs }
			}
			val candidates = if (ready.isNotEmpty()) {
				ready
			} else if (running.isNotEmpty()) {
				emptyList()
			} else {
				// With nothing ready and nothing running, the pending document with the smallest
				// id starts despite its owners, which breaks cycles of mutually owned pages.
				listOf(pending.values.minBy { it.value.id })
			}

			val iterator = candidates.iterator()
			while (iterator.hasNext()) {
				val (index, doc) = iterator.next()
				// At most three restores run at once; remaining candidates stay pending for a
				// later round.
				if (running.size >= 3) {
					break
				}
				val options = executor.options
				// A null documentIds list allows every document; otherwise the document must be
				// listed.
				val allowedForDoc = options.allowRestore && options.documentIds?.contains(doc.id) != false
				val launch = !executor.isStopRequested() && ((executor.isUserInitiated() || allowedForDoc) ||
					executor.confirmDocument(doc.id))
				if (!launch) {
					// A declined document stays pending and is offered again in a later round.
					continue
				}
				pending.remove(doc.id)
				val started = CompletableDeferred<Unit>()
				val job = launchScope.async {
					executor.restoreDocument(
						doc, folderId, pullDelta, remoteRecord, localRecords, localIndex, index, requested,
						localById, semaphore, tracker, scope, started,
					)
				}
				running[job] = IndexedValue(index, doc)
				// Waits on the deferred handed to restoreDocument before launching the next
				// candidate.
				started.await()
			}

			if (running.isNotEmpty()) {
				val known = requested.toSet()
				// Watches for documents that the state asks for while the running ones finish.
				val watcher = if (watchedState != null && indexed.keys.any { it !in known }) {
					// Completes with the first state id set naming a queued document that has not
					// been requested yet.
					launchScope.async {
						watchedState.mapNotNull { it?.documentIds }
							.first { ids -> ids.any { it in indexed && it !in known } }
					}
				} else {
					null
				}
				var finishedJob: Deferred<List<RestoreOutcome>>? = null
				var finishedOutcomes: List<RestoreOutcome>? = null
				var discovered: Set<String> = emptySet()
				try {
					// Returns on the first event: a running job finishing or the watcher firing.
					select<Unit> {
						for (job in running.keys) {
							job.onAwait { result ->
								finishedJob = job
								finishedOutcomes = result
							}
						}
						watcher?.onAwait { ids -> discovered = ids }
					}
				} finally {
					// The watcher is cancelled on every path, so it never outlives the round.
					watcher?.cancelAndJoin()
				}

				// Newly requested documents are queued first; a finished job stays in running and
				// is picked up in a later select.
				if (discovered.isNotEmpty()) {
					enqueueDocuments(
						requested, outcomes, foldersById, attemptedFolders, restoredFolders, completedFolders,
						finishedDocs, indexed, pending, discovered,
					)
					continue
				}
				// With nothing discovered, a job must have won the select.
				val job = checkNotNull(finishedJob)
				val entry = checkNotNull(running.remove(job))
				val doc = entry.value
				val results = finishedOutcomes
				if (results != null) {
					outcomes.addAll(results)
					for (result in results.filterIsInstance<RestoreOutcome.FolderRestored>()) {
						restoredFolders[result.id] = result
					}
					// Only a DocumentRestored for this id finishes it. If the restore failed,
					// documents whose pages it owns become blocked and fail with
					// MoveDependencyFailed.
					if (results.any { it is RestoreOutcome.DocumentRestored && it.id == doc.id }) {
						finishedDocs.add(doc.id)
						restoredDocs.add(doc)
					}
					// Each finished document may be the last tracked one a folder was waiting on.
					completeFolders(restoredFolders, completedFolders, foldersById, finishedDocs)
				} else {
					skipped.add(doc.id)
				}
				watchedState?.value?.documentIds?.let { stateIds ->
					enqueueDocuments(
						requested, outcomes, foldersById, attemptedFolders, restoredFolders, completedFolders,
						finishedDocs, indexed, pending, stateIds,
					)
				}
				continue
			}

			// Reached when pending documents remain but none launched and nothing runs, for
			// example when all were declined or a stop was requested.
			skipped.addAll(pending.keys)
			break
		}

		val unfinished = LinkedHashMap<String, RestoreOutcome.FolderRestored>()
		// Folders restored but never completed, because an ancestor or a tracked document is
		// unfinished, get statuses from folderStatuses.
		for ((id, result) in restoredFolders) {
			if (id !in completedFolders) {
				unfinished[id] = result
			}
		}
		val remaining = unfinished.values
		if (remaining.isNotEmpty()) {
			executor.statusWriter.write(folderId, folderStatuses(remaining, remoteRecord, localIndex))
		}
		return outcomes to restoredDocs
	}

	private suspend fun enqueueDocuments(
		requested: LinkedHashSet<String>,
		outcomes: ArrayList<RestoreOutcome>,
		foldersById: LinkedHashMap<String, PullFolder>,
		attemptedFolders: HashSet<String>,
		restoredFolders: LinkedHashMap<String, RestoreOutcome.FolderRestored>,
		completedFolders: HashSet<String>,
		finishedDocs: HashSet<String>,
		indexed: LinkedHashMap<String, IndexedValue<PullDocument>>,
		pending: LinkedHashMap<String, IndexedValue<PullDocument>>,
		stateIds: Set<String>,
	) {
		// Ids are marked requested even when the delta yields no documents, so they are not looked
		// up again.
		val newIds = stateIds - requested
		if (newIds.isEmpty()) {
			return
		}
		val delta = SyncExecutor.deltaForDocuments(
			executor.pendingDelta,
			SyncSelection.ofDocuments(newIds),
			remoteRecord,
			localIndex,
		)
		requested.addAll(newIds)
		if (delta.documents.isEmpty()) {
			return
		}
		// Folders of the new documents are restored before the documents are queued.
		restoreFolders(
			outcomes, foldersById, attemptedFolders, restoredFolders, completedFolders, finishedDocs,
			delta.folders.map { it.id },
		)
		var pageTotal = 0
		for (doc in delta.documents) {
			val remoteDoc = remoteRecord.documents[doc.id]
			// Documents absent from indexed are never queued, so their pages are not counted.
			pageTotal += if (remoteDoc != null && indexed.containsKey(doc.id)) {
				executor.downloadablePages(SyncExecutor.withPages(remoteDoc, doc.pageFilter)).size
			} else {
				0
			}
		}
		executor.progress.counter.addTotal(pageTotal)
		for (doc in delta.documents) {
			val entry = indexed[doc.id] ?: continue
			pending[doc.id] = entry
			executor.progress.addDocument(doc.id)
		}
	}

	private suspend fun restoreFolders(
		outcomes: ArrayList<RestoreOutcome>,
		foldersById: LinkedHashMap<String, PullFolder>,
		attemptedFolders: HashSet<String>,
		restoredFolders: LinkedHashMap<String, RestoreOutcome.FolderRestored>,
		completedFolders: HashSet<String>,
		finishedDocs: HashSet<String>,
		folderIds: Collection<String>,
	) {
		val toRestore = ArrayList<PullFolder>()
		for (id in folderIds) {
			// attemptedFolders.add returns false for repeats, so each folder is attempted at most
			// once per invoke; ids absent from foldersById are ignored.
			val folder = foldersById[id]?.takeIf { attemptedFolders.add(id) }
			if (folder != null) {
				toRestore.add(folder)
			}
		}
		if (toRestore.isEmpty()) {
			return
		}
		// A missing remote folder throws before any status is written.
		val targets = toRestore.map { folder ->
			remoteRecord.folders[folder.id]
				?: throw IllegalStateException("sync3 pull folder missing remote meta: " + folder.id)
		}
		// Pull statuses for the folders are written before the restore; restoring and failure
		// entries are written after it.
		executor.statusWriter.write(
			folderId,
			pullStatuses(
				PullDelta(toRestore, emptyList(), emptyList(), emptyList()),
				remoteRecord,
				localRecords,
				localIndex,
			),
		)
		val results = executor.folderRestorer.restore(
			remoteRecord.folderList,
			remoteRecord.tree,
			targets,
			emptyList(),
			emptyList(),
		)
		outcomes.addAll(results)
		for (result in results.filterIsInstance<RestoreOutcome.FolderRestored>()) {
			restoredFolders[result.id] = result
		}
		val entries = ArrayList<StatusEntry>()
		for (result in results) {
			val entry = when (result) {
				is RestoreOutcome.FolderRestored -> remoteRecord.folders[result.id]?.let { remoteFolder ->
					StatusEntry(
						"folder",
						remoteFolder.id,
						"restoring",
						createdAt = remoteFolder.modifiedAt,
						updatedAt = remoteFolder.modifiedAt,
						title = remoteFolder.name,
					)
				}
				is RestoreOutcome.Failed -> failureStatus(result, remoteRecord)
				else -> null
			}
			if (entry != null) {
				entries.add(entry)
			}
		}
		executor.statusWriter.write(folderId, entries)
		// A folder with no tracked documents and no pending ancestors can complete at once.
		completeFolders(restoredFolders, completedFolders, foldersById, finishedDocs)
	}

	// A restored folder is complete once its pulled ancestors and its tracked documents are done.
	private suspend fun completeFolders(
		restoredFolders: LinkedHashMap<String, RestoreOutcome.FolderRestored>,
		completedFolders: HashSet<String>,
		foldersById: LinkedHashMap<String, PullFolder>,
		finishedDocs: HashSet<String>,
	) {
		val ready = LinkedHashSet<String>()
		for (id in restoredFolders.keys) {
			if (id in completedFolders) {
				continue
			}
			// Ancestors that are not pulled in this run do not hold a folder back.
			val pendingAncestors = ancestorIds(setOf(id)) intersect foldersById.keys
			if (pendingAncestors.any { !restoredFolders.containsKey(it) }) {
				continue
			}
			val trackedDocs =
				SyncExecutor.documentsInFolders(remoteRecord, setOf(id)) intersect executor.trackedDocumentIds
			if (trackedDocs.any { it !in finishedDocs }) {
				continue
			}
			ready.add(id)
		}
		if (ready.isEmpty()) {
			return
		}
		// Folders are marked complete before writing, so each one receives its restored status
		// only once.
		completedFolders.addAll(ready)
		val entries = ArrayList<StatusEntry>()
		for (id in ready) {
			val result = restoredFolders[id] ?: continue
			// A folder with no remote metadata is still marked complete but gets no entry.
			val remoteFolder = remoteRecord.folders[result.id] ?: continue
			entries.add(
				StatusEntry(
					"folder",
					remoteFolder.id,
					"restored",
					createdAt = remoteFolder.modifiedAt,
					updatedAt = remoteFolder.modifiedAt,
					title = remoteFolder.name,
				),
			)
		}
		executor.statusWriter.write(folderId, entries)
	}

	private fun ancestorIds(folderIds: Set<String>): Set<String> {
		if (folderIds.isEmpty()) {
			return emptySet()
		}
		val ancestors = LinkedHashSet<String>()
		// The parent map is rebuilt from folderList on every call; collectAncestors accumulates
		// into the shared set.
		val parents = remoteRecord.folderList.associate { it.id to it.parentId }
		for (id in folderIds) {
			SyncExecutor.collectAncestors(parents, ancestors, id)
		}
		return ancestors
	}
}
