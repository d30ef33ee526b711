/*
 * Collects the sync completion flow into SyncCompletionCollector until cancelled.
 */
package app.ads2

import app.sync.SyncManager
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.observeSyncCompletionToast(){
	SyncManager.connectivityChannel.syncCompletionFlow.collect(SyncCompletionCollector)
}
