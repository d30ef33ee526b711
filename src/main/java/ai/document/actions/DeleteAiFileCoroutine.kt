/*
 * Deletes either the current page or the whole document from the list screen. If there is no
 * document, it only marks the cache dirty. With zero or one page, it passes the document to
 * SyncManager, moves it to the folder found by its dirPath, and finishes the activity. With
 * several pages, it records a page-delete action, moves that page out, and removes it from the
 * pager. Every path ends by setting CacheFlags dirty.
 */
package ai.document.actions

import app.cachefile.CacheFlags
import app.data.FileDataRepo
import app.sync.RecordCloudDeletePagesAction
import app.sync.RecordLocalOnlyDeletePagesContinuation
import app.sync.SyncManager
import pdf.scanner.scannerapp.free.pdfscanner.process.file.AiFileListActivity

suspend fun AiFileListActivity.deleteAiFile(deleteAll2: Boolean) {
    val curPicFile = document ?: run {
        CacheFlags.getInstance().dirty = true
        return
    }
    // Zero or one remaining page means the whole document goes. Locked processing is used when
    // deleteAll2 is set, and execution then falls through to the folder move below.
    if (fileList.size <= 1) {
        if (deleteAll2)
            SyncManager.processEntriesLocked(this, listOf(curPicFile))
        else
            SyncManager.processEntries(this, listOf(curPicFile))
    } else {
        val pageFile = getCurrentItem()
        if (pageFile != null) {
            // deleteAll2 chooses a cloud delete record; otherwise the delete is recorded as
            // local-only.
            if (deleteAll2) {
                SyncManager.runLocalDelete(
                    this,
                    RecordCloudDeletePagesAction(curPicFile, listOf(pageFile))
                )
            } else {
                SyncManager.runLocalDelete(
                    this,
                    RecordLocalOnlyDeletePagesContinuation(curPicFile, listOf(pageFile))
                )
            }
            // The same flag is passed for both booleans of the page move.
            FileDataRepo[this].moveDocumentPages(
                this,
                curPicFile,
                arrayListOf(pageFile),
                deleteAll2,
                deleteAll2
            )
        }
        // Drop the removed page from the pager and refresh the indicator
        if (mIndex < fileList.size) {
            mPicAdapter?.notifyItemRemoved(mIndex)
            fileList.removeAt(mIndex)
            updatePageIndicator(true)
        }
        CacheFlags.getInstance().dirty = true
        return
    }
    // If no folder matches dirPath, the document is not moved, but the activity still finishes.
    val realFolder = FileDataRepo[this].findFolderByPath(curPicFile.dirPath)
    if (realFolder != null) {
        FileDataRepo[this]
            .moveFilesToFolder(this, realFolder, arrayListOf(curPicFile), deleteAll2)
    }
    finish()
    CacheFlags.getInstance().dirty = true
}
