/*
 * Backs up the crop session's pages through the shared CreateRestoreRepo instance, choosing
 * between a cached-document backup and two page backups. It does nothing when showEntryPreview is
 * set, or unless the action is CREATE_NEW or ADD_NEW or the entry type is 109. Entry type 109 is
 * checked before the action type.
 */
package app.crop.detect

import document.ActionType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pdf.scanner.scannerapp.free.pdfscanner.process.crop.CropActivity
import restore2.CreateRestoreRepo

class BackupCheckTask(private val activity: CropActivity) {

    suspend fun execute() {
        if (activity.showEntryPreview) return

        val actionType = activity.docType?.actionType

        if (actionType != ActionType.CREATE_NEW
            && actionType != ActionType.ADD_NEW
            && activity.entryType != 109
        ) {
            return
        }

        val entryType = activity.entryType
        val repo = CreateRestoreRepo.getInstance()

        when {
            entryType == 109 -> {
                val record = repo.backupRecord
                // With entry type 109, a backup happens only when a record exists and its addTime
                // is non-null. Otherwise nothing is backed up.
                if (record?.addTime != null) {
                    repo.backupCacheAiDocument(activity, record)
                }
            }
            actionType === ActionType.CREATE_NEW -> {
                // A missing el_pfi extra yields -1, which is passed as the pdi argument.
                val pdi = activity.intent.getLongExtra("el_pfi", -1L)
                withContext(Dispatchers.IO) {
                    repo.backupInCropPage(pdi, null, activity.docType!!, activity)
                }
            }
            else -> {
                // A missing el_adi extra yields 0 here, unlike the -1 default used for el_pfi.
                val adi = activity.intent.getLongExtra("el_adi", 0L)
                withContext(Dispatchers.IO) {
                    repo.backupInCropPage(null, adi, activity.docType!!, activity)
                }
            }
        }
    }
}
