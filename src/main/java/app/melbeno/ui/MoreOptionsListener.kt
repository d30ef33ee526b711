/*
 * Handles the move and delete choices from a document's popup on the search screen. Move opens the
 * move activity with just this document. Delete fetches upload file names in the activity's
 * lifecycle scope, shows a sync-delete dialog with them, and on its result processes the entry,
 * moves it into the folder at its dirPath, marks the cache dirty and reruns the search.
 */
package app.melbeno.ui

import ai.document.actions.AiDocumentPopup
import ai.file.model.AiDocument
import androidx.lifecycle.lifecycleScope
import app.cachefile.CacheFlags
import app.clicklisteners.SyncDeleteDialog
import app.clicklisteners.uploadFileNames
import app.data.FileDataRepo
import app.sync.SyncManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.function.move.MoveAiDocumentActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.function.search.FileSearchActivity

class MoreOptionsListener(val activity: FileSearchActivity, val document: AiDocument) : AiDocumentPopup.PopupActionListener {
    /**
     * The delete case
     */
    override fun onOptionTwo() {
        activity.lifecycleScope.launch {
            val list = listOf(document)
            val result = uploadFileNames(activity, list)
            // Skips the dialog once the activity is finishing or destroyed, because this check
            // runs only after uploadFileNames returns.
            if (!activity.isFinishing && !activity.isDestroyed) {
                SyncDeleteDialog.Creator.createAndShow(activity, result, activity.getString(R.string.delete_files_both_notice), object : SyncDeleteDialog.ResultListener {
                    override fun onResult(isChecked: Boolean) {
                        val fileList = arrayListOf(document)
                        FileSearchActivity.DEFAULT_FILTER
                        activity.launch(Dispatchers.Main) {
                            // Unchecked processes the entry with processEntries, checked with
                            // processSharedEntries; the same flag is later passed to
                            // moveFilesToFolder.
                            if (!isChecked) {
                                SyncManager.processEntries(activity, fileList)
                            } else {
                                SyncManager.processSharedEntries(activity, fileList)
                            }
                            val mFileDataRepo = FileDataRepo.getInstance(activity)
                            val first = fileList.first()
                            val path = first.dirPath
                            val nextFolder = mFileDataRepo.findFolderByPath(path)
                            if (nextFolder != null) {
                                val mFileDataRepo2 = FileDataRepo.getInstance(activity)
                                mFileDataRepo2.moveFilesToFolder(activity, nextFolder, fileList, isChecked)
                                CacheFlags.getInstance().dirty = true
                            }
                            // The cache is marked dirty whether or not a folder was found at the
                            // document's dirPath.
                            CacheFlags.getInstance().dirty = true
                            FileSearchActivity.DEFAULT_FILTER
                            activity.performSearch()
                        }
                    }
                }).show()
            }
        }
    }

    /**
     * The move case
     */
    override fun onOptionOne() {
        MoveAiDocumentActivity.DEFAULT_FLAG
        val documentList = arrayListOf(document)
        // Hands the launcher a one-item list holding only this document.
        MoveAiDocumentActivity.Launcher.start(activity, documentList)
    }
}
