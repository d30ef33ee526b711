/*
 * Collects the connectivity channel's account-unavailable flow into AccountUnavailableCollector,
 * suspending until the flow completes or the coroutine is cancelled.
 */
package app.ads2

import app.sync.SyncManager
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.observeSyncAccountUnavailableToast() {
	val accountUnavailableFlow=SyncManager.connectivityChannel.accountUnavailableFlow
	accountUnavailableFlow.collect(AccountUnavailableCollector)
}
