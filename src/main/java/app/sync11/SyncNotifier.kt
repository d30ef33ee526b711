/*
 * Drives the backup and restore progress notifications. start hands both progress flows to
 * collectSyncProgress on a main-dispatcher scope. render pushes the backup lane through
 * showPendingUpload and the restore lane through showCompletedUpload. Per-lane fields remember the
 * last shown or hidden decision, so render can tell a visibility change from a plain progress
 * update.
 */
package app.sync11

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import app.log.ErrorLogger
import sync.progress.SyncLaneProgress

internal object SyncNotifier {
    /**
     * SupervisorJob keeps one failed child from cancelling the scope for later launches.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Guards [rendered], so only the first start begins collecting.
     */
    val channel = Mutex()
    var rendered = false
    /**
     * These start as null, so the first render takes the change branch for each lane.
     */
    var lastBackupNotified: Boolean? = null
    var lastRestoreNotified: Boolean? = null
    var lastNotifiedTime = 0L

    fun start(
        context: Context,
        backupProgress: StateFlow<SyncLaneProgress>,
        restoreProgress: StateFlow<SyncLaneProgress>,
    ) {
        // Uses the application context so the long-lived scope keeps no short-lived context.
        val appContext = context.applicationContext
        // Every run start comes here; collectSyncProgress keeps one collector for the process.
        scope.launch { backupProgress.collectSyncProgress(restoreProgress, appContext) }
    }

    private data class NotificationProgress(val done: Int, val total: Int)

    /**
     * Sums item and blob counts, so done 3/5 plus blobs 4/10 gives 7/15. A non-positive sum yields
     * 0/1, so total is never zero, and done is clamped into 0..total.
     */
    private fun SyncLaneProgress.toProgress(): NotificationProgress {
        val total = total + blobTotal
        if (total <= 0) {
            return NotificationProgress(0, 1)
        }
        return NotificationProgress(done = (done + blobDone).coerceIn(0, total), total = total)
    }

    fun render(context: Context, backup: SyncLaneProgress, restore: SyncLaneProgress, runtimeStateChanged: Boolean) {
        runCatching {
            val backupShowing = backup.isSyncReady()
            // On a visibility or runtime change, a hidden lane is sent as 0/0. Otherwise only a
            // visible lane gets fresh counts.
            if (runtimeStateChanged || backupShowing != lastBackupNotified) {
                lastBackupNotified = backupShowing
                if (backupShowing) {
                    val progress = backup.toProgress()
                    SyncNotifications.showPendingUpload(context, uploadDoneBytes = progress.done, uploadTotalBytes = progress.total)
                } else {
                    SyncNotifications.showPendingUpload(context, uploadDoneBytes = 0, uploadTotalBytes = 0)
                }
            } else if (backupShowing) {
                val progress = backup.toProgress()
                SyncNotifications.showPendingUpload(context, uploadDoneBytes = progress.done, uploadTotalBytes = progress.total)
            }
            // Restore follows the same rules, independent of backup.
            val restoreShowing = restore.isSyncReady()
            if (runtimeStateChanged || restoreShowing != lastRestoreNotified) {
                lastRestoreNotified = restoreShowing
                if (restoreShowing) {
                    val progress = restore.toProgress()
                    SyncNotifications.showCompletedUpload(context, uploadDoneBytes = progress.done, uploadTotalBytes = progress.total)
                } else {
                    SyncNotifications.showCompletedUpload(context, uploadDoneBytes = 0, uploadTotalBytes = 0)
                }
            } else if (restoreShowing) {
                val progress = restore.toProgress()
                SyncNotifications.showCompletedUpload(context, uploadDoneBytes = progress.done, uploadTotalBytes = progress.total)
            }
        }.onFailure { e ->
            ErrorLogger.logError("sync3_notif_render", e)
        }
    }
}
