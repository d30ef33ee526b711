/*
 * Bundles local and remote records with lookup maps built beforehand; allUuids is the only value
 * it derives.
 */
package app.sync5

import app.sync7.LocalChanges
import app.sync7.LocalRecord
import sync.remote.RemoteRecord

/**
 * Precomputed sync lookups.
 */
class SyncContext(
	val local: LocalRecord,
	val remote: RemoteRecord,
	val localChanges: LocalChanges,
	val localPaths: HashMap<String, RelPath>,
	/**
	 * Trash info for paths that were trashed locally.
	 */
	val trashInfo: Map<RelPath, TrashRecord>,
	val localEditTimes: Map<CloudUuid, Long>,
	val remoteEditTimes: Map<CloudUuid, Long>,
	val childUuidsByParent: Map<CloudUuid, Map<String, Long>>,
	val localUuidsByPath: LinkedHashMap<RelPath, CloudUuid>,
	val remoteByUuid: LinkedHashMap<CloudUuid, RemoteDocEntry>,
	val knownUuids: LinkedHashMap<CloudUuid, RelPath>,
) {
	/**
	 * Union of five uuid sources; duplicates collapse into one set entry. Built once at
	 * construction, so later changes to the mutable maps don't show here.
	 */
	val allUuids: Set<CloudUuid> = remoteByUuid.keys + remote.docsByUuid.keys + localChanges.deletedDocs.keys +
		localPaths.keys + localUuidsByPath.values
}
