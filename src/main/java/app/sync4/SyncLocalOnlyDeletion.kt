/*
 * Records that an item of itemType with itemUuid was deleted at deletedAt under a googleId.
 */
package app.sync4

data class SyncLocalOnlyDeletion(
    val googleId: String,
    val itemType: String,
    val itemUuid: String,
    val deletedAt: Long,
    val rs1: String,
    val rs2: String,
    val rs3: String,
    val rs4: String,
    val rs5: String,
    val rl1: Long,
    val rl2: Long,
    val rl3: Long,
    val rl4: Long,
    val rl5: Long
)
