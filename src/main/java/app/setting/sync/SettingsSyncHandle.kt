package app.setting.sync

import android.content.Context
import app.sync.SyncManager
import app.sync11.SyncUiState
import kotlinx.coroutines.flow.StateFlow

/**
 * The settings screen's view of the sync engine: the Drive card's state and its manual actions.
 */
class SettingsSyncHandle(private val context: Context) {
    val syncState: StateFlow<SyncUiState>
        get() = SyncManager.connectivityChannel.uiState(context)

    /** Reads the signed-in account and its sync state once. */
    suspend fun ensureInitialized() {
        SyncManager.refreshSyncState(context)
    }

    /** Asks the state flow to recompute, so a backup made on another device shows up. */
    fun invalidateHasOtherDeviceBackup() {
        SyncManager.connectivityChannel.notifyChanged()
    }

    /** The manual "sync now" button. */
    suspend fun requestFullExport() {
        SyncManager.requestExplicitSync(context)
    }
}

fun SyncManager.getInstance(context: Context): SettingsSyncHandle = SettingsSyncHandle(context.applicationContext)
