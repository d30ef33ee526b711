/*
 * Declares a WorkManager coroutine worker that suspends until the sync engine completes a pass
 * with restore on and backup off, then reports success once syncAndAwait returns without throwing.
 */
package pdf.scanner.scannerapp.free.pdfscanner.drive.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import app.sync.SyncManager
import app.sync.SyncRunPolicy

/**
 * Runs one restore through the sync engine; [SyncManager.startBackup] enqueues it.
 */
class SyncDownloadWork(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {
    override suspend fun doWork(): ListenableWorker.Result {
        SyncManager.syncAndAwait(applicationContext, SyncRunPolicy.forBackupRestore(backup = false, restore = true))
        return ListenableWorker.Result.success()
    }
}
