/*
 * Holds one snapshot of what the sync screen shows: the account, running state, lane progress,
 * network gate, pending signals and counts.
 */
package app.sync11

import app.sync9.BlockReason
import sync.progress.SyncLaneProgress

data class SyncUiState(
    val googleId: String? = null,
    val isRunning: Boolean = false,
    val backup: SyncLaneProgress = SyncLaneProgress(),
    val restore: SyncLaneProgress = SyncLaneProgress(),
    val restorableDetecting: Boolean = false,
    val blockedReason: BlockReason? = null,
    val networkAllowed: Boolean = true,
    val networkUnavailable: Sync3NetworkUnavailableSignal? = null,
    val terminalFailure: Sync3TerminalFailureSignal? = null,
    val driveStorageFull: Boolean = false,
    val pendingStorageFull: Sync3StorageFullSignal? = null,
    val pendingLocalStorageFull: Sync3PendingSignal? = null,
    val restorableCount: Int = 0,
    val lastBackupAt: Long = 0L,
    val lastRestoredAt: Long = 0L,
) {
    /**
     * True when the network is not allowed, the engine waits for a network, or a terminal failure
     * is pending; any one of these suffices.
     */
    val canStartSync: Boolean
        get() = !networkAllowed ||
            blockedReason == BlockReason.WaitingNetwork ||
            terminalFailure != null
}
