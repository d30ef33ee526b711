package app.clicklisteners

import android.content.DialogInterface
import app.ui.dialog.CameraSettingsDialog

/**
 * Back or swipe on the camera-settings sheet: like its cancel button, the sheet's owner is told to
 * give up (kind 1).
 */
class CameraSettingsCancelListener(
    private val dialog: CameraSettingsDialog,
    private val mode: Int
) : DialogInterface.OnCancelListener {
    override fun onCancel(d: DialogInterface?) {
        if (mode == 1) {
            dialog.listener?.onConfirm()
        }
    }
}
