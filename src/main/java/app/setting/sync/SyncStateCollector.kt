/*
 * Ties a settings fragment's drive state and sync indicator to the sync manager's connectivity
 * stream, using two collectors that run while the view lifecycle is at least STARTED and are
 * cancelled when it drops below.
 */
package app.setting.sync

import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.sync.SyncManager
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.launch

/**
 * Continuously collect sync connectivity state
 * - Drive connected state
 * - Sync running state and last sync time
 */
internal suspend fun SettingFragment.collectSyncState(context: Context) {
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        launch {
            // Each collector calls attach separately, and this one updates drive state only when
            // the Google id changes.
            SyncManager.connectivityChannel.attach(context)
                .distinctUntilChangedBy { it.googleId }
                .collect { state ->
                    updateDriveState(state, logIfAutoSyncDisabled = true)
                }
        }

        launch {
            // Reset to null on every restart, so the first emission after returning to STARTED
            // always redraws the indicator.
            var prevSyncState: Boolean? = null

            SyncManager.connectivityChannel.attach(context).collect { state ->
                val googleId = state.googleId
                // A null, empty or whitespace-only id counts as disconnected.
                val isConnected = !googleId.isNullOrBlank()
                
                // Update sync animation state if changed
                if (state.isRunning != prevSyncState) {
                    if (state.isRunning) {
                        // The visibility check keeps a visible animation from restarting, and a
                        // disconnected running state changes nothing.
                        if (isConnected && lavSyncing.visibility != View.VISIBLE) {
                            lavSyncing.visibility = View.VISIBLE
                            ivSync.visibility = View.GONE
                            lavSyncing.apply {
                                setAnimation("syncing_setting.json")
                                repeatCount = ValueAnimator.INFINITE
                                playAnimation()
                            }
                        }
                    } else {
                        lavSyncing.cancelAnimation()
                        lavSyncing.visibility = View.GONE
                        ivSync.visibility = if (isConnected) View.VISIBLE else View.GONE
                    }
                    // Stored even when the branch changed nothing, so the indicator is next
                    // touched only when isRunning flips.
                    prevSyncState = state.isRunning
                }

                // Update last sync time
                activity?.let { activity ->
                    if (isConnected) {
                        // Skipped when the fragment has no activity or is disconnected.
                        showLastSyncTime(activity, state)
                    }
                }
            }
        }
    }
}
