package app.sync2

/** Deletes one queued operation and returns the number of changed rows. */
class DeleteOperationTransaction(
    private val enqueuedAt: Long,
    private val googleId: String,
    private val operationType: String,
    private val itemUuid: String,
) : (k3.b_2) -> Int {
    /**
     * All four values must match, so a row for the same item that was enqueued at another time is
     * left in place.
     */
    override fun invoke(sqlDatabase: k3.b_2): Int =
        sqlDatabase.f1("DELETE FROM sync_operation WHERE google_id = ? AND operation_type = ? AND item_uuid = ? AND enqueued_at = ?").use { statement ->
            statement.Y(1, googleId)
            statement.Y(2, operationType)
            statement.Y(3, itemUuid)
            statement.a(4, enqueuedAt)
            statement.Y0()
            i3.n_2.b(sqlDatabase)
        }
}
