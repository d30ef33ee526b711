/*
 * Holds the sync status of one item under a googleId, with dirty and locallyDeleted flags, local
 * and remote edit times, a message and display details.
 */
package app.sync4

data class SyncState(
    val googleId: String,
    val itemType: String,
    val itemUuid: String,
    val status: String,
    val dirty: Boolean,
    val localEditTime: Long,
    val remoteEditTime: Long,
    val message: String,
    val displayName: String,
    val pageCount: Int,
    val locallyDeleted: Boolean,
    val coverThumbnailLink: String,
    val updatedAt: Long,
    val rs1: String,
    val rs2: String,
    val rs3: String,
    val rs4: String,
    val rs5: String,
    val rl1: Long,
    val rl2: Long,
    val rl3: Long,
    val rl4: Long,
    val rl5: Long,
) {
    /**
     * Computed from itemUuid on every read, so docUuid always equals itemUuid.
     */
    val docUuid get() = itemUuid
}
