/*
 * Records a sync time for the factory's Google account through the lease store's account DAO.
 */
package app.sync9

internal class LeaseRenewLambda(private val factory: ProductionSyncTaskRoundFactory) {
    suspend operator fun invoke(lastSync: Long) {
        val leaseStore = factory.repositories.leaseStore
        val googleId = factory.googleId
        // Blank ids and non-positive times are skipped.
        if (!googleId.isBlank() && lastSync > 0) leaseStore.accountDao.updateLastSync(googleId, lastSync, System.currentTimeMillis())
    }
}
