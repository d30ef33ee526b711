package ai.document.actions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.core.AppServices
import app.data.SyncTrigger
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import pdf.scanner.scannerapp.free.pdfscanner.process.file.MelbeNoActivity

// Sync-state subscription for MelbeNoActivity. While the activity is at least
// STARTED, three jobs run side by side:
//
//   1. Combine the sync sources (running flag, doc progress, text progress,
//      folder-dirty time, sync text) and drive adapter.setSyncEnabled plus a
//      folder reload.
//   2. Collect pending local edits for the library screen.
//   3. Push the home item sync state into the adapter and reload the folder.
class SyncStateSubscriber(private val activity: MelbeNoActivity) {

    suspend fun run() {
        // Each STARTED entry relaunches all three jobs and STOPPED cancels them, so this call
        // suspends until the activity is destroyed.
        activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
            launch {
                val syncManager = AppServices.syncManager
                val running = syncManager.syncRunning
                // Only the projected fields count: progress emissions that change nothing else
                // here do not trigger a reload.
                val docProgress = syncManager.docProgress
                    .map { Pair(it.running, it.uuids) }
                    .distinctUntilChanged()
                val textProgress = syncManager.textProgress
                    .map { Triple(it.running, it.count, it.uuids) }
                    .distinctUntilChanged()
                // combine stays silent until all five sources have emitted at least once.
                val syncText = syncManager.uiState(activity.applicationContext)
                    .map { it.text }
                    .distinctUntilChanged()
                // Every source only re-triggers the check; the sync text decides the flag.
                combine(running, docProgress, textProgress, SyncTrigger.folderDirtyTime, syncText) { _, _, _, _, text ->
                    text
                }.collect { text ->
                    activity.adapter.setSyncEnabled(!text.isNullOrBlank())
                    activity.reloadMelbeNo(activity, false)
                }
            }
            launch {
                SyncTrigger.collectPendingLocalEditOnLibraryScreen(activity.applicationContext)
            }
            launch {
                AppServices.syncManager.homeItemState(activity.applicationContext)
                    .distinctUntilChanged()
                    .collect { state ->
                        val adapter = activity.adapter
                        // The full rebind happens only on an actual state change, but the folder
                        // reload below still runs for every distinct emission.
                        if (adapter.syncState != state) {
                            adapter.syncState = state
                            adapter.notifyDataSetChanged()
                        }
                        activity.reloadMelbeNo(activity, false)
                    }
            }
        }
    }
}
