/*
 * Collects the network-unavailable flow into NetworkUnavailableCollector, suspending while the
 * flow runs.
 */
package app.ads2

import app.sync.SyncManager
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.observeSyncNetworkUnavailableToast() {
	val flow = SyncManager.connectivityChannel.networkUnavailableFlow
	flow.collect(NetworkUnavailableCollector)
}
