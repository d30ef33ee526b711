/*
 * Pairs a child UUID with the UUIDs of its owner folders.
 */
package sync.remote

internal data class RemoteFolderChildOwnershipConflict(
    val childUuid: String,
    val ownerFolderUuids: List<String>
)
