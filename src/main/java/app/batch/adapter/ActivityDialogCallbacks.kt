/*
 * Handles the bottom filter dialog's callbacks for the batch editing screen. It closes the dialog,
 * finishes the batch edit once the network is back, and opens wireless settings. When the user
 * returns from settings, a NetworkCheckListener checks the connection and calls retryAfterConnect
 * on this object.
 */
package app.batch.adapter

import android.content.Intent
import android.provider.Settings
import android.view.View
import filtertype.FilterType2
import app.ui.listener.BottomFilterDialog
import pdf.scanner.scannerapp.free.pdfscanner.process.file.batch.BatchEditAiDocumentActivity

class ActivityDialogCallbacks(
    private val activity: BatchEditAiDocumentActivity
) : BottomFilterDialog.Callbacks {

    override fun dismissDialog() {
        // The hint stays visible only in SUPER_AI mode; BatchPageAdapter hides it again once every
        // page is marked loaded.
        if (activity.fileAdapter.aiMode != FilterType2.SUPER_AI) {
            activity.hintView?.visibility = View.GONE
        } else {
            activity.hintView?.visibility = View.VISIBLE
        }
        activity.progressDialog?.dismiss()
    }

    override fun retryAfterConnect() {
        activity.progressDialog?.dismiss()
        activity.finishBatchEdit()
    }

    override fun openWirelessSettings() {
        val intent = Intent(Settings.ACTION_WIRELESS_SETTINGS)
        activity.resultListener = NetworkCheckListener(activity, this)
        activity.resultLauncher.launch(intent)
    }
}
