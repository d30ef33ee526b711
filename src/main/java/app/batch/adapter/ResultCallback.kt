/*
 * Handles a returned activity result for the batch editor. Only RESULT_OK triggers
 * onNetworkChanged and then the supplied callback, in that order, and any other result code is
 * ignored.
 */
package app.batch.adapter

import android.app.Activity
import app.ads2.BaseStatusBarActivity
import androidx.activity.result.ActivityResult
import pdf.scanner.scannerapp.free.pdfscanner.process.file.batch.BatchEditAiDocumentActivity

class ResultCallback(
    val activity: BatchEditAiDocumentActivity,
    val callback: () -> Unit
) : BaseStatusBarActivity.ResultListener {
    override fun onResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            this.activity.onNetworkChanged()
            this.callback.invoke()
        }
    }
}
