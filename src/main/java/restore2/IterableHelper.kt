package restore2

import android.app.Activity
import app.click.CameraLauncher
import document.ActionType
import pdf.scanner.scannerapp.free.pdfscanner.process.crop.CropActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterActivity

/**
 * Reopens the capture step an interrupted scan had reached (restoreRecord.step: 1 camera, 2 crop,
 * 3 filter) for a new document in the folder pageTime or for pages added to the document addTime,
 * the ids the backupIn*Page calls stored. Built on the main thread by CreateRestoreRepo.restore.
 */
class IterableHelper(repo: CreateRestoreRepo, activity: Activity) {
    init {
        val record = repo.restoreRecord
        if (record != null) {
            val category = record.category
            val addNew = category.actionType == ActionType.ADD_NEW
            val id = (if (addNew) record.addTime else record.pageTime) ?: if (addNew) 0L else -1L
            when (record.step) {
                1 -> if (addNew) {
                    CameraLauncher.startCamera(activity, id, category, 0)
                } else {
                    CameraLauncher.startPdfCamera(activity, id, category, 0)
                }
                2 -> if (addNew) {
                    CropActivity.startEditFromCache(activity, 101, id, cacheAiDocumentType = category)
                } else {
                    CropActivity.startWithType(activity, 101, id, cacheAiDocumentType = category)
                }
                3 -> if (addNew) {
                    FilterActivity.startForAiDocument(activity, 112, id, null, category, 8)
                } else {
                    FilterActivity.startForPage(activity, 112, id, category, false, null, 8)
                }
            }
        }
    }
}
