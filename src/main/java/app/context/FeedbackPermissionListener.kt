/*
 * Starts the activity's permission poll one second after the camera-settings dialog is cancelled;
 * confirming does nothing.
 */
package app.context

import app.ui.dialog.CameraSettingsDialog

class FeedbackPermissionListener(val activity: FeedbackBaseActivity) : CameraSettingsDialog.Listener {

    override fun onCancel() {
        activity.handler.sendEmptyMessageDelayed(124, 1000)
    }

    override fun onConfirm() {
    }
}
