package app.sync2

import app.sync4.SyncOperation

/**
 * Reads up to limit operations of one type and state for one account, oldest enqueued_at first.
 */
class SelectOperationsByStateTransaction(
    private val limit: Int,
    private val googleId: String,
    private val operationType: String,
    private val state: String,
) : (k3.b_2) -> List<SyncOperation> {
    /**
     * item_uuid breaks ties on enqueued_at, so the same data and limit always yield the same rows
     * in the same order.
     */
    override fun invoke(sqlDatabase: k3.b_2): List<SyncOperation> =
        sqlDatabase.f1("SELECT * FROM sync_operation WHERE google_id = ? AND operation_type = ? AND state = ? ORDER BY enqueued_at ASC, item_uuid ASC LIMIT ?").use { statement ->
            statement.Y(1, googleId)
            statement.Y(2, operationType)
            statement.Y(3, state)
            // In SQLite a negative LIMIT means no upper bound, and zero returns no rows.
            statement.a(4, limit.toLong())
            val googleIdColumn = i3.o_2.c(statement, "google_id")
            val operationTypeColumn = i3.o_2.c(statement, "operation_type")
            val itemUuidColumn = i3.o_2.c(statement, "item_uuid")
            val stateColumn = i3.o_2.c(statement, "state")
            val enqueuedAtColumn = i3.o_2.c(statement, "enqueued_at")
            val updatedAtColumn = i3.o_2.c(statement, "updated_at")
            val rs1Column = i3.o_2.c(statement, "rs_1")
            val rs2Column = i3.o_2.c(statement, "rs_2")
            val rs3Column = i3.o_2.c(statement, "rs_3")
            val rs4Column = i3.o_2.c(statement, "rs_4")
            val rs5Column = i3.o_2.c(statement, "rs_5")
            val rl1Column = i3.o_2.c(statement, "rl_1")
            val rl2Column = i3.o_2.c(statement, "rl_2")
            val rl3Column = i3.o_2.c(statement, "rl_3")
            val rl4Column = i3.o_2.c(statement, "rl_4")
            val rl5Column = i3.o_2.c(statement, "rl_5")
            // Constructor arguments are positional; keep them in SyncOperation's parameter order.
            buildList {
                while (statement.Y0()) add(
                    SyncOperation(
                        statement.u0(googleIdColumn),
                        statement.u0(operationTypeColumn),
                        statement.u0(itemUuidColumn),
                        statement.u0(stateColumn),
                        statement.getLong(enqueuedAtColumn),
                        statement.getLong(updatedAtColumn),
                        statement.u0(rs1Column),
                        statement.u0(rs2Column),
                        statement.u0(rs3Column),
                        statement.u0(rs4Column),
                        statement.u0(rs5Column),
                        statement.getLong(rl1Column),
                        statement.getLong(rl2Column),
                        statement.getLong(rl3Column),
                        statement.getLong(rl4Column),
                        statement.getLong(rl5Column),
                    )
                )
            }
        }

}
