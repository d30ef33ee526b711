/*
 * Holds, for a googleId, an item's type and path with its businessUuid, parent's businessUuid,
 * move hint, content hash and rs/rl slots.
 */
package app.sync4

data class SyncLegacyIdentity(
    val googleId: String,
    val itemType: String,
    val path: String,
    val businessUuid: String,
    val parentBusinessUuid: String,
    val moveHint: String,
    val contentHash: String,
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
