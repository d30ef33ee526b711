/*
 * On failure, falls back to loading the PDF file on the IO dispatcher. Success triggers nothing.
 */
package activity.tasks

import app.util4.ResultCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import pdf.scanner.scannerapp.free.pdfscanner.MainActivity

class ImportShareCallback(activity: MainActivity) : ResultCallback {
    val activity: MainActivity

    init {
        this.activity = activity
    }

    override fun onSuccess() {

    }

    override fun onFailure() {
        // Loading runs in the activity's scope, off the main thread.
        activity.launch(Dispatchers.IO) {
            activity.loadPDFFile()
        }
    }
}
