/*
 * Bundles the repaired record and folders with each child's winning folder.
 */
package sync.remote

import app.sync.manifest.Folder

internal data class RemoteFolderChildOwnershipRepairPlan(
    val repairedRecord: RemoteRecord,
    val repairedFolders: List<Folder>,
    val winnerFolderUuidByChildUuid: Map<String, String>
)
