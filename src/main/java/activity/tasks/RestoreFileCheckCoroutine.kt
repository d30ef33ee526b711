/*
 * Chooses between restoring a recorded document and asking for storage settings. The dialog is
 * built and shown on the main thread.
 */
package activity.tasks

import app.ui.dialog.StorageSetDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pdf.scanner.scannerapp.free.pdfscanner.MainActivity
import pdf.scanner.scannerapp.free.pdfscanner.StoragePermissionCallback
import app.permission.MediaPermissions
import restore2.CreateRestoreRepo

suspend fun restoreFileCheckCoroutine(activity: MainActivity) {
    // Show the dialog instead of restoring when a recorded file has a processing picture but no raw image.
    val hasRestore = MediaPermissions.getStoragePermissionLevel(activity) != 2 && CreateRestoreRepo.get().restoreRecord?.document?.aiFileList?.let { files ->
        files.any {
            it.hasProcessingPic(activity) && !it.hasRawImage(activity)
        }
    } ?: false

    if (hasRestore) {
        // Dialog creation and display are UI calls, so they run on the main dispatcher.
        withContext(Dispatchers.Main) {
            // One dialog is kept on the activity and built only once, then shown only if not
            // already visible, so repeated checks never stack dialogs.
            if (activity.storageSetDialog == null) {
                val callback = StoragePermissionCallback(activity)
                val dialog = StorageSetDialog(activity, 236, callback)
                dialog.setup()
                activity.storageSetDialog = dialog
            }
            if (activity.storageSetDialog?.isShowing != true) {
                activity.storageSetDialog?.show()
            }
        }
    } else {
        activity.restoreFile()
    }
}
