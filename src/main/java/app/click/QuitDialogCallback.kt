/*
 * Handles the camera quit dialog. Cancel and confirm each log an analytics event unless the
 * document type is a retake. Confirm also finishes the activity, either at once or through the ad
 * path, where QuitAdCallback finishes it when the ad is closed.
 */
package app.click

import app.ads.DialogLauncher
import ads.InterstitialAdHolder
import analytics.EventLogger
import app.config2.ServerConfig
import app.clicklisteners.ConfirmDialog
import document.DocTypeMapper
import pdf.scanner.scannerapp.free.pdfscanner.process.capture.CameraActivity

class QuitDialogCallback(val showAd: Boolean, val activity: CameraActivity) :
    ConfirmDialog.Listener {

    override fun onCancel() {
        val docType = activity.thisLogic.documentType
        if (!DocTypeMapper.isRetake(docType.actionType)) {
            EventLogger.logEvent("camera", "camera_quit_cancel_click")
        }
    }

    override fun onConfirm() {
        val activity = this.activity
        // The ad path is taken only when showAd is set, shouldShowUv is false, the server config
        // enables the quit ad and the launcher can show; every other case finishes the activity at
        // once.
        if (showAd && !CameraActivity.shouldShowUv(activity)) {
            if (!ServerConfig.singletonProvider.getInstance().isQuitAdEnabled(activity) || !DialogLauncher.canShow(activity)) {
                activity.cleanupAndFinish()
            } else {
                DialogLauncher.showDefault(activity, ActionCallback(activity, 0), QuitAdCallback(activity), 8)
            }
        } else {
            activity.cleanupAndFinish()
        }
        val docType = activity.thisLogic.documentType
        if (!DocTypeMapper.isRetake(docType.actionType)) {
            EventLogger.logEvent("camera", "camera_quit_ok_click")
        }
    }

    private class QuitAdCallback(private val activity: CameraActivity) : InterstitialAdHolder.InterstitialListener {

        override fun onAdClosed() {
            activity.cleanupAndFinish()
        }
    }
}
