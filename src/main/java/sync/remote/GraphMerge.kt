/*
 * Finds pages claimed by more than one document, and child uuids listed by more than one folder,
 * in a RemoteRecord, and builds repair plans that leave each one with a single owner. The two
 * collect functions group owners per uuid. tryMergeMethods and tryMergeFields pick a winner per
 * group and strip the entry from every losing owner. They also raise each loser's lastEditTime
 * above every edit time they observed, so the rewritten owner counts as newer. Folder repair keeps
 * the subfolder graph acyclic, using hasCycle and a reachability search before each winner edge is
 * added. Any case they cannot resolve returns null instead of a partial plan.
 */
package sync.remote

import app.sync.manifest.Document
import app.sync.manifest.Folder
import app.sync.manifest.FolderChild

/**
 * Folders are sorted by uuid first, so each owner list is in uuid order. Children with an empty
 * uuid are ignored. A folder that lists the same child twice is recorded twice, so that child also
 * shows up as a conflict.
 */
internal fun RemoteRecord.collectConflictGroups(): List<RemoteFolderChildOwnershipConflict> {
	val ownersByChild = LinkedHashMap<String, MutableList<String>>()
	folders.sortedBy { it.uuid }.forEach { folder ->
		folder.children.forEach { child ->
			if (child.uuid.isNotEmpty()) {
				ownersByChild.getOrPut(child.uuid) { mutableListOf() }.add(folder.uuid)
			}
		}
	}
	// Only uuids with more than one owner entry are kept; child "c" listed in folders "b" and "a"
	// yields owners ["a","b"].
	return ownersByChild.mapNotNull { (childUuid, ownerFolderUuids) ->
		if (ownerFolderUuids.size > 1) {
			RemoteFolderChildOwnershipConflict(
				childUuid = childUuid,
				ownerFolderUuids = ownerFolderUuids.toList(),
			)
		} else {
			null
		}
	}
}

/**
 * Maps each folder to its subfolder children. Document children add no edge, and an edge to a uuid
 * that is not a folder is still kept.
 */
private fun RemoteRecord.buildDependencyGraph(): LinkedHashMap<String, LinkedHashSet<String>> {
	val graph = folders.associateTo(LinkedHashMap<String, LinkedHashSet<String>>()) { it.uuid to LinkedHashSet<String>() }
	folders.forEach { folder ->
		folder.children.filterIsInstance<FolderChild.SubfolderChild>().forEach { child ->
			graph[folder.uuid]?.add(child.uuid)
		}
	}
	return graph
}

/**
 * Uses Kahn's algorithm: nodes with indegree zero are removed in turn, and any node never reached
 * sits on or behind a cycle. For a→b and b→a both indegrees are 1, nothing is queued, and 0
 * visited != 2 gives true.
 */
private fun hasCycle(graph: LinkedHashMap<String, LinkedHashSet<String>>): Boolean {
	val indegree = graph.keys.associateWithTo(mutableMapOf()) { 0 }

	graph.values.forEach { children ->
		children.forEach { child ->
			if (!indegree.containsKey(child)) {
				// An edge to an unknown folder makes the graph invalid; report it instead of crashing.
				return true
			}
			// Children are sets, so each edge counts once.
			indegree[child] = indegree.getValue(child) + 1
		}
	}

	val queue = ArrayDeque<String>()
	indegree
		.filterValues { it == 0 }
		.keys
		.forEach(queue::addLast)

	var visited = 0
	while (queue.isNotEmpty()) {
		val current = queue.removeFirst()
		visited += 1
		graph[current].orEmpty().forEach { child ->
			val nextValue = indegree.getValue(child) - 1
			indegree[child] = nextValue
			if (nextValue == 0) {
				queue.addLast(child)
			}
		}
	}

	return visited != graph.size
}

/**
 * Folders and documents are compared as uuid-keyed maps, so list order does not matter but every
 * field of each value must be equal. Blobs are compared only by size and md5 per id.
 */
fun RemoteRecord.isSameStructure(other: RemoteRecord): Boolean {
	val foldersA = folders.associateBy { it.uuid }
	val foldersB = other.folders.associateBy { it.uuid }
	if (foldersA != foldersB) return false

	val docsA = docs.associateBy { it.uuid }
	val docsB = other.docs.associateBy { it.uuid }
	if (docsA != docsB) return false

	val blobsA = blobs.associate { it.id to (it.sizeBytes to it.md5sum) }
	val blobsB = other.blobs.associate { it.id to (it.sizeBytes to it.md5sum) }
	return blobsA == blobsB
}

/**
 * Same grouping as collectConflictGroups, applied to page uuids across documents in document-uuid
 * order.
 */
fun RemoteRecord.collectMethodConflictGroups(): List<RemotePageOwnershipConflict> {
	val ownersByPage = LinkedHashMap<String, MutableList<String>>()
	docs.sortedBy { it.uuid }.forEach { doc ->
		doc.pages.forEach { page ->
			if (page.uuid.isNotEmpty()) {
				ownersByPage.getOrPut(page.uuid) { mutableListOf() }.add(doc.uuid)
			}
		}
	}

	return ownersByPage.mapNotNull { (pageUuid, ownerDocUuids) ->
		if (ownerDocUuids.size > 1) {
			RemotePageOwnershipConflict(
				pageUuid = pageUuid,
				ownerDocUuids = ownerDocUuids.toList(),
			)
		} else {
			null
		}
	}
}

/**
 * The winner for each page is the owner document with the highest lastEditTime, with ties going to
 * the smaller uuid. If docs A(10) and B(20) both hold page p with page edit times 5 and 25, B
 * wins, the observed maximum is 25, and A is rewritten with lastEditTime 26 and without p.
 */
internal fun RemoteRecord.tryMergeMethods(): RemotePageOwnershipRepairPlan? {
	val conflictGroups = collectMethodConflictGroups()
	if (conflictGroups.isEmpty()) {
		return RemotePageOwnershipRepairPlan(
			repairedRecord = this,
			repairedDocs = emptyList(),
			winnerDocUuidByPageUuid = emptyMap(),
		)
	}

	val winnerDocUuidByPageUuid = mutableMapOf<String, String>()
	val liveDocLastEditByUuid = mutableMapOf<String, Long>()
	for (group in conflictGroups) {
		val ownerDocUuids = group.ownerDocUuids.distinct()
		// Rejects a document that lists the same page twice.
		if (ownerDocUuids.size != group.ownerDocUuids.size || ownerDocUuids.size < 2) {
			return null
		}
		val ownerDocs = ownerDocUuids.map(docsByUuid::get).map { doc -> doc ?: return null }
		val ownerPageLastEdits = ownerDocs.map { ownerDoc ->
			(ownerDoc.pages.singleOrNull { page -> page.uuid == group.pageUuid } ?: return null).lastEditTime
		}
		val preferredOwnerDoc = ownerDocs.sortedWith(
			compareByDescending<Document> { it.lastEditTime }
				.thenBy { it.uuid },
		).first()
		winnerDocUuidByPageUuid[group.pageUuid] = preferredOwnerDoc.uuid

		val maxObservedEditTime = listOf(
			ownerDocs.maxOf { it.lastEditTime },
			ownerPageLastEdits.maxOrNull() ?: Long.MIN_VALUE,
		).max()
		// Stops the +1 below from overflowing.
		if (maxObservedEditTime == Long.MAX_VALUE) {
			return null
		}
		val victoryEditTime = maxObservedEditTime + 1L

		// A document that loses several pages keeps the largest victory time among them.
		ownerDocUuids.filter { ownerDocUuid ->
			ownerDocUuid != preferredOwnerDoc.uuid
		}.forEach { ownerDocUuid ->
			liveDocLastEditByUuid[ownerDocUuid] = maxOf(
				liveDocLastEditByUuid[ownerDocUuid] ?: Long.MIN_VALUE,
				victoryEditTime,
			)
		}
	}

	val rewrittenDocs = docs.mapNotNull { doc ->
		val docEditTime = liveDocLastEditByUuid[doc.uuid] ?: return@mapNotNull null
		val retainedPages = doc.pages.filter { page ->
			val winnerDocUuid = winnerDocUuidByPageUuid[page.uuid] ?: return@filter true
			winnerDocUuid == doc.uuid
		}
		if (retainedPages.isEmpty()) {
			// This return leaves tryMergeMethods itself, so a loser that would be left with no
			// pages cancels the entire repair.
			return null
		}
		doc.copy(
			lastEditTime = maxOf(doc.lastEditTime, docEditTime),
			pages = retainedPages,
		)
	}

	if (rewrittenDocs.isEmpty()) {
		return null
	}

	val rewrittenDocsByUuid = rewrittenDocs.associateBy { it.uuid }
	val portableRecord = copy(
		docs = docs.map { doc ->
			rewrittenDocsByUuid[doc.uuid] ?: doc
		},
	)
	// The rewritten record must have no shared pages left.
	if (portableRecord.collectMethodConflictGroups().isNotEmpty()) {
		return null
	}

	return RemotePageOwnershipRepairPlan(
		repairedRecord = portableRecord,
		repairedDocs = rewrittenDocs.sortedBy(Document::uuid),
		winnerDocUuidByPageUuid = winnerDocUuidByPageUuid,
	)
}

/**
 * A preferred winner is honoured only if it is one of the owners and its winnerEditTime is
 * strictly greater than every owner folder's lastEditTime.
 */
internal fun RemoteRecord.tryMergeFields(
	preferredWinnerByChildUuid: Map<String, RemoteFolderChildOwnershipPreference>,
): RemoteFolderChildOwnershipRepairPlan? {
	val conflictGroups = collectConflictGroups()
	if (conflictGroups.isEmpty()) {
		return RemoteFolderChildOwnershipRepairPlan(
			repairedRecord = this,
			repairedFolders = emptyList(),
			winnerFolderUuidByChildUuid = emptyMap(),
		)
	}

	// Records true for a subfolder child and false for a document child.
	val conflictKindByChildUuid = mutableMapOf<String, Boolean>()
	conflictGroups.forEach { conflict ->
		val ownerFolderUuids = conflict.ownerFolderUuids.distinct()
		if (ownerFolderUuids.size != conflict.ownerFolderUuids.size || ownerFolderUuids.size < 2) {
			return null
		}

		val preferredWinnerOwner = preferredWinnerByChildUuid[conflict.childUuid]
		if (preferredWinnerOwner != null) {
			if (preferredWinnerOwner.winnerFolderUuid !in ownerFolderUuids) {
				return null
			}
			// A preferred winner only applies if it is newer than every owner's last edit.
			val maxOwnerEditTime = ownerFolderUuids.maxOf { foldersByUuid.getValue(it).lastEditTime }
			if (preferredWinnerOwner.winnerEditTime <= maxOwnerEditTime) {
				return null
			}
		}

		var isSubfolderChild: Boolean? = null
		ownerFolderUuids.forEach { ownerFolderUuid ->
			val ownerFolder = foldersByUuid[ownerFolderUuid] ?: return null
			val targetChildren = ownerFolder.children.filter { child ->
				child.uuid == conflict.childUuid
			}
			// Every owner must list the child exactly once, and all owners must agree on whether
			// it is a subfolder.
			if (targetChildren.size != 1) {
				return null
			}
			val currentChildIsFolder = targetChildren.single() is FolderChild.SubfolderChild
			if (isSubfolderChild != null && isSubfolderChild != currentChildIsFolder) {
				return null
			}
			isSubfolderChild = currentChildIsFolder
		}

		val nonNullChildIsFolder = isSubfolderChild ?: return null
		// The child uuid space is shared by folders and documents. A single FolderChild entry may only
		// claim ownership if it points at exactly one existing destination of the matching kind.
		val singleLiveDestination = if (nonNullChildIsFolder) {
			foldersByUuid.containsKey(conflict.childUuid) && !docsByUuid.containsKey(conflict.childUuid)
		} else {
			docsByUuid.containsKey(conflict.childUuid) && !foldersByUuid.containsKey(conflict.childUuid)
		}
		if (!singleLiveDestination) {
			return null
		}
		conflictKindByChildUuid[conflict.childUuid] = nonNullChildIsFolder
	}

	// Edges for contested subfolders are left out of the base graph until their winner is chosen.
	val quarantinedChildUuids = conflictKindByChildUuid.filterValues { it }.keys

	// Folder graph without the conflicting subfolder edges; those are added back one winner at a time.
	val graph = LinkedHashMap<String, LinkedHashSet<String>>()
	folders.forEach { folder ->
		graph[folder.uuid] = LinkedHashSet()
	}
	folders.forEach { folder ->
		folder.children.forEach { child ->
			if (child is FolderChild.SubfolderChild && child.uuid !in quarantinedChildUuids) {
				// A subfolder edge to an unknown folder aborts the repair.
				if (!graph.containsKey(child.uuid)) {
					return null
				}
				graph.getValue(folder.uuid).add(child.uuid)
			}
		}
	}
	// The graph without contested edges must already be acyclic.
	if (hasCycle(graph)) {
		return null
	}

	val winnerFolderUuidByChildUuid = mutableMapOf<String, String>()
	// Subfolder conflicts are handled newest owner edit time first, with ties broken by child
	// uuid. Candidates are the preferred winner alone, or else the owners sorted by newest edit
	// and then by uuid.
	conflictGroups
		.filter { conflict -> conflictKindByChildUuid.getValue(conflict.childUuid) }
		.sortedWith(
			compareByDescending<RemoteFolderChildOwnershipConflict> { conflict ->
				conflict.ownerFolderUuids.maxOf { foldersByUuid.getValue(it).lastEditTime }
			}.thenBy { it.childUuid },
		)
		.forEach { conflict ->
			val candidateOwners = preferredWinnerByChildUuid[conflict.childUuid]?.winnerFolderUuid?.let { listOf(it) }
				?: conflict.ownerFolderUuids
					.sortedWith(
						compareByDescending<String> { foldersByUuid.getValue(it).lastEditTime }
							.thenBy { it },
					)
			// Runs a breadth-first search from the child and rejects any candidate it reaches. If
			// child c contains a and a were to own c, a→c→a would be a cycle, so a is skipped.
			// When no candidate remains the repair aborts.
			val winnerFolderUuid = candidateOwners.firstOrNull { candidate ->
				if (candidate == conflict.childUuid) {
					return@firstOrNull false
				}
				// A candidate reachable from the child would close a cycle once it owns the child.
				val queue = ArrayDeque<String>()
				val seen = HashSet<String>()
				queue.addLast(conflict.childUuid)
				while (queue.isNotEmpty()) {
					val current = queue.removeFirst()
					if (seen.add(current)) {
						graph[current].orEmpty().forEach { next ->
							if (next == candidate) {
								return@firstOrNull false
							}
							queue.addLast(next)
						}
					}
				}
				true
			} ?: return null
			winnerFolderUuidByChildUuid[conflict.childUuid] = winnerFolderUuid
			// The winning edge is added now so that later conflicts are checked against it.
			graph.getValue(winnerFolderUuid).add(conflict.childUuid)
		}
	if (hasCycle(graph)) {
		return null
	}

	// Document children cannot form cycles, so they take the preferred winner or the newest owner
	// directly.
	conflictGroups
		.filter { conflict -> !conflictKindByChildUuid.getValue(conflict.childUuid) }
		.forEach { conflict ->
			winnerFolderUuidByChildUuid[conflict.childUuid] =
				preferredWinnerByChildUuid[conflict.childUuid]?.winnerFolderUuid
					?: conflict.ownerFolderUuids
					.sortedWith(
						compareByDescending<String> { foldersByUuid.getValue(it).lastEditTime }
							.thenBy { it },
					)
					.first()
		}

	// A loser's new edit time is one more than the largest of the child's time, the owners' times
	// and any preferred winnerEditTime. With child 7, owners 10 and 12 and preferred 15, each
	// loser gets 16.
	val liveFolderLastEditByUuid = mutableMapOf<String, Long>()
	conflictGroups.forEach { conflict ->
		val winnerFolderUuid = winnerFolderUuidByChildUuid.getValue(conflict.childUuid)
		val childEditTime = if (conflictKindByChildUuid.getValue(conflict.childUuid)) {
			foldersByUuid.getValue(conflict.childUuid).lastEditTime
		} else {
			docsByUuid.getValue(conflict.childUuid).lastEditTime
		}
		val maxOwnerEditTime = conflict.ownerFolderUuids.maxOf { foldersByUuid.getValue(it).lastEditTime }
		val maxObservedEditTime = maxOf(
			childEditTime,
			maxOwnerEditTime,
			preferredWinnerByChildUuid[conflict.childUuid]?.winnerEditTime ?: Long.MIN_VALUE,
		)
		if (maxObservedEditTime == Long.MAX_VALUE) {
			return null
		}
		val loserChildEditTime = maxObservedEditTime + 1L
		conflict.ownerFolderUuids.filter { ownerFolderUuid -> ownerFolderUuid != winnerFolderUuid }.forEach { ownerFolderUuid ->
			liveFolderLastEditByUuid[ownerFolderUuid] = maxOf(
				liveFolderLastEditByUuid[ownerFolderUuid] ?: Long.MIN_VALUE,
				loserChildEditTime,
			)
		}
	}

	val rewrittenFolders = folders.mapNotNull { folder ->
		val preProgressFolderEditTime = liveFolderLastEditByUuid[folder.uuid] ?: return@mapNotNull null
		val retainedChildren = folder.children.filter { child ->
			val winnerFolderUuid = winnerFolderUuidByChildUuid[child.uuid] ?: return@filter true
			winnerFolderUuid == folder.uuid
		}
		folder.copy(
			lastEditTime = maxOf(folder.lastEditTime, preProgressFolderEditTime),
			children = retainedChildren,
		)
	}

	if (rewrittenFolders.isEmpty()) {
		return null
	}

	val rewrittenFoldersByUuid = rewrittenFolders.associateBy { it.uuid }
	val portableRecord = copy(
		folders = folders.map { folder ->
			rewrittenFoldersByUuid[folder.uuid] ?: folder
		},
	)
	// The result must have no shared children and no subfolder cycle.
	if (portableRecord.collectConflictGroups().isNotEmpty() ||
		hasCycle(portableRecord.buildDependencyGraph())) {
		return null
	}

	return RemoteFolderChildOwnershipRepairPlan(
		repairedRecord = portableRecord,
		repairedFolders = rewrittenFolders.sortedBy(Folder::uuid),
		winnerFolderUuidByChildUuid = winnerFolderUuidByChildUuid,
	)
}
