/*
 * Holds the folder and document checkpoint lists; in EMPTY both lists are empty.
 */
package app.sync7

data class SyncCheckpoint(
    val folders: List<FolderCheckpoint> = emptyList(),
    val docs: List<DocumentCheckpoint> = emptyList()
) {
    companion object {
        val EMPTY = SyncCheckpoint()
    }
}
