package pdf.scanner.scannerapp.free.pdfscanner.drive.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters

/**
 * Completes immediately with success without doing any work.
 */
class SyncUploadWork(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {
    override suspend fun doWork(): ListenableWorker.Result =
        ListenableWorker.Result.success()
}
