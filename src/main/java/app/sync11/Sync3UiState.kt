package app.sync11

import app.sync9.BlockReason
import sync.progress.SyncLaneProgress

internal data class Sync3UiState(
    val googleId: String? = null,
    val isRunning: Boolean = false,
    val backup: SyncLaneProgress = SyncLaneProgress(),
    val restore: SyncLaneProgress = SyncLaneProgress(),
    val restorableDetecting: Boolean = false,
    val blockedReason: BlockReason? = null,
    val networkAllowed: Boolean = true,
    val networkUnavailable: NetworkUnavailableSignal? = null,
    val terminalFailure: TerminalFailureSignal? = null,
    val driveStorageFull: Boolean = false,
    val pendingStorageFull: StorageFullSignal? = null,
    val pendingLocalStorageFull: PendingSignal? = null,
    val restorableCount: Int = 0,
    val lastBackupAt: Long = 0L,
    val lastRestoredAt: Long = 0L,
) {
    /**
     * Start is offered when network use is disallowed, the block is WaitingNetwork, or a terminal
     * failure is set; isRunning is not consulted.
     */
    val canStartSync: Boolean
        get() = !networkAllowed ||
            blockedReason == BlockReason.WaitingNetwork ||
            terminalFailure != null
}
