/*
 * Records when the document docUuid was restored for a googleId, alongside rs and rl values.
 */
package app.sync4

data class SyncRestoredDocument(
    val googleId: String,
    val docUuid: String,
    val restoredAt: Long,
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
)
