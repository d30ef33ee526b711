/*
 * Opens the crop screen for the captured timestamp, using the logic's activity, the Boolean from
 * the ref and the document type, then clears pendingAction on the logic.
 */
package app.click

import kotlin.jvm.internal.Ref
import pdf.scanner.scannerapp.free.pdfscanner.process.crop.CropActivity

class CropLaunchRunnable(
    val logic: CameraActivityLogic,
    val timestamp: Long,
    val ref: Ref.ObjectRef<Boolean?>
) : Runnable {

    override fun run() {
        val activity = logic
        CropActivity.Launcher.startWithType(
            activity.activity, 101, timestamp, ref.element, activity.documentType, 80
        )
        activity.pendingAction = null
    }
}
