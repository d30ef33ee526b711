/*
 * Handles the buttons of the storage settings dialog for MainActivity. Confirm moves the start-up
 * dialog chain on with true. Cancel depends on the current storage permission level: at level 2 it
 * closes the sheet and restores the file on an IO coroutine, otherwise it hands the work to the
 * activity's handler.
 */
package pdf.scanner.scannerapp.free.pdfscanner

import app.permission.MediaPermissions
import app.ui.dialog.StorageSetDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class StoragePermissionCallback(private val activity: MainActivity) : StorageSetDialog.StorageSettingsListener {
    override fun onConfirm() {
        activity.dismissListener.onResult(true)
    }

    override fun onCancel() {
        // At storage level 2, drop the open permission sheet before restoring the file on IO.
        if (MediaPermissions.getStoragePermissionLevel(activity) == 2) {
            if (activity.storageSetDialog?.isShowing == true) {
                activity.storageSetDialog?.dismiss()
            }
            activity.storageSetDialog = null
            activity.launch(Dispatchers.IO) {
                activity.restoreFile()
            }
        } else {
            // Any level other than 2 leaves the dialog as it is and posts message 144 to be
            // handled 500 ms later.
            activity.delayHandler.sendEmptyMessageDelayed(144, 500L)
        }
    }

}
