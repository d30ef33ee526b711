/*
 * Names the winning folder UUID and the edit time it carries.
 */
package sync.remote

internal data class RemoteFolderChildOwnershipPreference(
    val winnerFolderUuid: String,
    val winnerEditTime: Long
)
