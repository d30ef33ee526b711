package app.sync2

/** Runs the given statement for one account, one type and a list of items; returns the number of changed rows. */
class DeleteOperationsByUuidsTransaction(
    private val sql: String,
    private val googleId: String,
    private val operationType: String,
    private val itemUuid: List<String>,
) : (k3.b_2) -> Int {
    /**
     * sql must hold its placeholders in this order: account, operation type, then exactly one per
     * itemUuid; a mismatch puts values on the wrong columns.
     */
    override fun invoke(sqlDatabase: k3.b_2): Int =
        sqlDatabase.f1(sql).use { statement ->
            var argIndex = 1
            statement.Y(argIndex, googleId)
            argIndex += 1
            statement.Y(argIndex, operationType)
            argIndex += 1
            itemUuid.forEach { operand ->
                statement.Y(argIndex, operand)
                argIndex += 1
            }
            statement.Y0()
            i3.n_2.b(sqlDatabase)
        }
}
