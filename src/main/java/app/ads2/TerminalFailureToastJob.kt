/*
 * Collects the terminal failure flow into TerminalFailureCollector, suspending until the flow
 * completes or is cancelled.
 */
package app.ads2

import app.sync.SyncManager
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.observeSyncTerminalFailureToast()  {
	val terminalFailureFlow = SyncManager.connectivityChannel.terminalFailureFlow
	terminalFailureFlow.collect(TerminalFailureCollector)
}
