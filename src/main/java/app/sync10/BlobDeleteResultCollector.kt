/*
 * Hands a set of ids and its held remote record to the executor blob store's chargeMissing.
 */
package app.sync10

import sync.remote.RemoteRecord

internal data class BlobDeleteResultCollector(
    private val executor: SyncExecutor,
    private val remoteRecord: RemoteRecord
) {
    suspend fun collect(ids: Set<String>) {
        executor.blobStore.chargeMissing(ids, remoteRecord)
    }
}
