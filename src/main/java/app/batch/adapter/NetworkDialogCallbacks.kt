/*
 * Gives the same three dialog callbacks as ActivityDialogCallbacks, with different behaviour.
 * Dismissing only closes the progress dialog without touching the hint, and retry starts the
 * background task without dismissing anything itself. The settings trip returns through a
 * NetworkRetryListener bound to this object.
 */
package app.batch.adapter

import android.content.Intent
import android.provider.Settings
import app.network.NetworkRetryListener
import app.ui.listener.BottomFilterDialog
import pdf.scanner.scannerapp.free.pdfscanner.process.file.batch.BatchEditAiDocumentActivity

/**
 * Network dialog callbacks that restart the background task.
 */
class NetworkDialogCallbacks(
    private val activity: BatchEditAiDocumentActivity
) : BottomFilterDialog.Callbacks {

    override fun dismissDialog() {
        activity.progressDialog?.dismiss()
    }

    override fun retryAfterConnect() {
        activity.launchBackgroundTask()
    }

    override fun openWirelessSettings() {
        val intent = Intent(Settings.ACTION_WIRELESS_SETTINGS)
        activity.resultListener = NetworkRetryListener(activity, this)
        activity.resultLauncher.launch(intent)
    }
}
