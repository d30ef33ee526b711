/*
 * Suspending function object that hands each received id set, with the stored record, to the
 * executor budget's chargeMissing.
 */
package app.sync10

import sync.remote.RemoteRecord

class DeleteOrphanBlobsLambda(
    private val executor: SyncExecutor,
    private val deleteResult: RemoteRecord
) : suspend (Set<String>) -> Unit {
    override suspend fun invoke(uuids: Set<String>) {
        executor.budget.chargeMissing(uuids, deleteResult)
    }
}
