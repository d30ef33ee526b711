/*
 * Holds one queued sync operation for an item under a googleId: its operation type, a state
 * string, and enqueue and update timestamps. The five-argument constructor fills state with
 * "pending", rs1–rs5 with empty strings and rl1–rl5 with 0.
 */
package app.sync4

/**
 * Data class equality covers every property, so two operations that differ only in an rs or rl
 * field are not equal.
 */
data class SyncOperation(
    val googleId: String,
    val operationType: String,
    val itemUuid: String,
    val state: String,
    val enqueuedAt: Long,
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
    /** Creates a new operation in the "pending" state with empty reserved fields. */
    constructor(
        enqueuedAt: Long,
        updatedAt: Long,
        googleId: String,
        operationType: String,
        itemUuid: String,
    ) : this(
        googleId = googleId,
        operationType = operationType,
        itemUuid = itemUuid,
        state = "pending",
        enqueuedAt = enqueuedAt,
        updatedAt = updatedAt,
        rs1 = "",
        rs2 = "",
        rs3 = "",
        rs4 = "",
        rs5 = "",
        rl1 = 0L,
        rl2 = 0L,
        rl3 = 0L,
        rl4 = 0L,
        rl5 = 0L,
    )
}
