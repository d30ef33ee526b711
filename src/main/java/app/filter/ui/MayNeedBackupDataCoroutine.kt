/*
 * Runs the backup job only for non-auto entries whose action is CREATE_NEW or ADD_NEW. It passes
 * either the parent folder id or the target document id from the intent, and suspends until the
 * job finishes on the IO dispatcher.
 */
package app.filter.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterActivity
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugPrefs
import restore2.BackupInFilterPageJob
import restore2.CreateRestoreRepo
import document.ActionType

/**
 * Runs the backup job on the IO dispatcher when the filter page was opened to
 * create a new document or to add pages to an existing one.
 */
suspend fun mayNeedBackupData(activity: FilterActivity) {
    DebugPrefs.getInstance(activity)
    if (activity.isEntryAuto) {
        return
    }
    // A null documentType or any other action type also returns here.
    when (activity.documentType?.actionType) {
        ActionType.CREATE_NEW, ActionType.ADD_NEW -> Unit
        else -> return
    }
    // This read relies on documentType still being non-null after the check above.
    when (activity.documentType!!.actionType) {
        ActionType.CREATE_NEW -> {
            // A missing "el_pfi" extra yields -1 here, while a missing "el_adi" below yields 0.
            val fileId = activity.intent.getLongExtra("el_pfi", -1L)
            val repo = CreateRestoreRepo.getInstance()
            // BackupInFilterPageJob is the block of withContext, so it runs on IO with the folder
            // id set and the document id null.
            withContext(
                Dispatchers.IO,
                BackupInFilterPageJob(
                    fileId,
                    null,
                    activity.documentType!!,
                    activity,
                    repo,
                )
            )
        }
        else -> {
            val docId = activity.intent.getLongExtra("el_adi", 0L)
            val repo = CreateRestoreRepo.getInstance()
            withContext(
                Dispatchers.IO,
                BackupInFilterPageJob(
                    null,
                    docId,
                    activity.documentType!!,
                    activity,
                    repo,
                )
            )
        }
    }
}
