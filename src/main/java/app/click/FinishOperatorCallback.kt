/*
 * When all jobs report done, launches on the main dispatcher in the activity's scope, starts the
 * prepare job, then dismisses the loading dialog, in that order.
 */
package app.click

import jobs.FinishCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import pdf.scanner.scannerapp.free.pdfscanner.process.capture.CameraActivity

class FinishOperatorCallback(val activity: CameraActivity) : FinishCallback {

    override fun allJobDone() {
        activity.launch(Dispatchers.Main) {
            activity.thisLogic.launchPrepareJob()
            activity.dismissLoadingDialog()
        }
    }
}
