package pdf.scanner.scannerapp.free.pdfscanner

import app.permission.MediaPermissions
import app.ui.dialog.StorageSetDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class StoragePermissionCallback(private val activity: MainActivity) : StorageSetDialog.StorageSettingsListener {
    override fun onConfirm() {
        activity.flowController.onDone(true)
    }

    override fun onCancel() {
        // At storage level 2, drop any open permission dialog before fetching battery status on
        // IO.
        if (MediaPermissions.getStoragePermissionLevel(activity) == 2) {
            if (activity.permissionDialog?.isShowing == true) {
                activity.permissionDialog?.dismiss()
            }
            activity.permissionDialog = null
            activity.launch(Dispatchers.IO) {
                activity.fetchBatteryStatus()
            }
        } else {
            // Otherwise hand control to handler message 144 after 500 ms.
            activity.handler.sendEmptyMessageDelayed(144, 500L)
        }
    }

}
