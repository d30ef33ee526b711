package app.sync5

import app.sync7.ChildType
import app.sync7.LocalFile
import app.sync7.LocalFolder
import app.sync7.LocalRecord

class LocalTree(local: LocalRecord) {
	private val foldersByUuid: Map<CloudUuid, LocalFolder> = local.folders.associateBy { it.folderUuid }
	/**
	 * With duplicate uuids, associateBy keeps the last folder or doc.
	 */
	private val filesByUuid: Map<CloudUuid, LocalFile> = local.docs.associateBy { it.docUuid }

	// Parent uuid → ordered child uuids, split by child type
	private val childUuids: HashMap<CloudUuid, MutableList<CloudUuid>> = HashMap()
	/**
	 * Lists keep the order of folder.children; a child listed twice is added twice.
	 */
	private val linkedUuids: HashMap<CloudUuid, MutableList<CloudUuid>> = HashMap()

	init {
		for (folder in local.folders) {
			for (child in folder.children) {
				when (child.type) {
					ChildType.DOCS -> childUuids.getOrPut(folder.folderUuid) { mutableListOf() }.add(child.uuid)
					ChildType.LINKED -> linkedUuids.getOrPut(folder.folderUuid) { mutableListOf() }.add(child.uuid)
				}
			}
		}
	}

	/** Files in the folder or nested below it; empty for a folder without a relative path. */
	fun getFilesInFolder(folderUuid: CloudUuid): List<LocalFile> {
		val relativePath = foldersByUuid[folderUuid]?.relativePath
			?.takeIf { it.isNotEmpty() } ?: return emptyList()
		// Example: for "a/b", parent paths "a/b" and "a/b/c" match but "a/bc" does not.
		return filesByUuid.values.filter { file ->
			file.parentPath == relativePath || isChildPath(file.parentPath, relativePath)
		}
	}

	/** Subfolders at any depth below the folder; empty for a folder without a relative path. */
	fun getSubfolders(folderUuid: CloudUuid): List<LocalFolder> {
		val relativePath = foldersByUuid[folderUuid]?.relativePath
			?.takeIf { it.isNotEmpty() } ?: return emptyList()
		// Also matches by the folder's own path, so a folder is found even when its parentPath
		// doesn't match.
		return foldersByUuid.values.filter { folder ->
			folder.folderUuid != folderUuid && folder.relativePath.isNotEmpty() &&
					(folder.parentPath == relativePath ||
							isChildPath(folder.parentPath, relativePath) ||
							isChildPath(folder.relativePath, relativePath))
		}
	}

	companion object {
		/**
		 * The trailing slash keeps "a/bc" out of "a/b"; an equal path is not a child.
		 */
		fun isChildPath(childParentPath: String, parentRelative: String): Boolean =
			childParentPath.startsWith("$parentRelative/")

		/**
		 * Propagates a folder's edit time (the larger of the inherited one and its own
		 * local edit time) to its Linked uuids and to the docs under it, then recurses
		 * into its children and subfolders. visitedUuids holds the current recursion
		 * path, which stops the walk on cycles.
		 */
		fun propagateEditTime(
			tree: LocalTree,
			localEditTimes: Map<CloudUuid, Long>,
			editTimes: HashMap<CloudUuid, Long>,
			uuid: CloudUuid,
			editTime: Long?,
			visitedUuids: MutableSet<CloudUuid>,
		) {
			// Uuids that are not local folders, such as doc children, are skipped; add returning
			// false means a cycle.
			if (!tree.foldersByUuid.containsKey(uuid) || !visitedUuids.add(uuid)) return
			val time = when {
				// Example: inherited 5 and own 8 give 8; inherited 5 and no own time give 5.
				editTime != null -> maxOf(editTime, localEditTimes[uuid] ?: editTime)
				else -> localEditTimes[uuid]
			}
			// With no time, nothing is written, but children may still supply their own.
			if (time != null) {
				for (uuid in tree.linkedUuids[uuid].orEmpty()) {
					editTimes.putIfNewer(uuid, time)
				}
				for (docUuid in tree.getFilesInFolder(uuid).map { it.docUuid }) {
					editTimes.putIfNewer(docUuid, time)
				}
			}
			val childrenUuids = tree.childUuids[uuid].orEmpty()
			for (child in childrenUuids) {
				propagateEditTime(tree, localEditTimes, editTimes, child, time, visitedUuids)
			}
			for (subfolder in tree.getSubfolders(uuid)) {
				propagateEditTime(tree, localEditTimes, editTimes,
					subfolder.folderUuid, time, visitedUuids)
			}
			// Removing on exit keeps only the current path, so a folder reached by two routes is
			// walked on each.
			visitedUuids.remove(uuid)
		}

		/**
		 * Whether the folder is live: true unless it resolves to DeleteLocal and none of
		 * its docs or Linked uuids is in deletedDocUuids and none of its children or
		 * subfolders is live. Results are cached in memo.
		 */
		fun isLive(
			tree: LocalTree,
			memo: HashMap<CloudUuid, Boolean>,
			folderUuids: LinkedHashMap<CloudUuid, Any>,
			deletedDocUuids: Set<CloudUuid>,
			folderUuid: CloudUuid,
		): Boolean {
			// Unknown uuids, including doc children, are never live and are not memoized.
			if (!tree.foldersByUuid.containsKey(folderUuid)) return false
			memo[folderUuid]?.let { return it }
			// Every local folder uuid reached here must be a key of folderUuids, or getValue
			// throws.
			val live = run {
				// Folder itself is not deleted locally → live
				if (folderUuids.getValue(folderUuid) !is ResolveAction.DeleteLocal) return@run true
				// Direct doc locally being deleted
				if (tree.getFilesInFolder(folderUuid)
					.any { it.docUuid in deletedDocUuids }
				) return@run true
				// Linked uuid locally being deleted
				if (tree.linkedUuids[folderUuid].orEmpty().any { it in deletedDocUuids })
					return@run true
				// Nested subfolder is live → propagate
				if (tree.childUuids[folderUuid].orEmpty().any {
						isLive(tree, memo, folderUuids, deletedDocUuids, it)
					}) return@run true
				tree.getSubfolders(folderUuid).any {
					isLive(tree, memo, folderUuids, deletedDocUuids, it.folderUuid)
				}
			}
			// Both true and false results are cached.
			memo[folderUuid] = live
			return live
		}
	}
}
