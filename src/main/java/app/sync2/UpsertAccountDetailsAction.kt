/*
 * Wraps one call to SyncAccountDaoImpl.upsertAccountDetails as a suspend lambda, passing the four
 * captured values on unchanged.
 */
package app.sync2

class UpsertAccountDetailsAction(
    private val dao: SyncAccountDaoImpl,
    private val googleId: String,
    private val email: String,
    private val backupTime: Long,
    private val restoreTime: Long,
) : suspend () -> Unit {
    override suspend fun invoke() {
        dao.upsertAccountDetails(googleId, email, backupTime, restoreTime)
    }
}
