package app.dorsalio

import app.cachefile.CacheFlags
import app.clicklisteners.DimmedDialog
import app.data.FileDataRepo
import app.data.MoveFolderCoroutine
import app.log.ErrorLogger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import pdf.scanner.scannerapp.free.pdfscanner.process.function.move.MoveMelbeNoActivity

/** Starts the folder move of MoveMelbeNoActivity on the main thread. */
fun startMoveFolder(activity: MoveMelbeNoActivity) {
    activity.launch(Dispatchers.Main) { moveFolderJob(activity) }
}

/**
 * Moves the folder being moved into the folder shown on top of the stack, then closes the screen.
 * A failed move is logged and the screen stays open.
 */
internal suspend fun moveFolderJob(activity: MoveMelbeNoActivity) {
    val targetFolder = (if (activity.folderStack.isNotEmpty()) activity.folderStack.peek() else null) ?: return
    val movingFolder = activity.movingFolder ?: return
    if (activity.progressDialog == null) activity.progressDialog = DimmedDialog()
    activity.progressDialog?.showDialog(activity.supportFragmentManager)
    try {
        MoveFolderCoroutine(movingFolder, targetFolder, FileDataRepo.getInstance(activity), activity).run()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        ErrorLogger.logError("move_folder_failed", e)
        return
    } finally {
        activity.progressDialog?.dismissAllowingStateLoss()
    }
    CacheFlags.getInstance().dirty = true
    activity.finish()
}
