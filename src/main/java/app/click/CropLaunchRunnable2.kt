/*
 * Runnable that opens the crop editor from cached pages with request code 101, passing adId and
 * the current value of resultRef.
 */
package app.click

import kotlin.jvm.internal.Ref
import pdf.scanner.scannerapp.free.pdfscanner.process.crop.CropActivity

class CropLaunchRunnable2(
    val logic: CameraActivityLogic,
    val adId: Long,
    val resultRef: Ref.ObjectRef<Boolean?>
) : Runnable {
    override fun run() {
        CropActivity.Launcher.startEditFromCache(
            logic.activity,
            101,
            adId,
            resultRef.element,
            null,
            logic.documentType
        )
        // Clearing pendingAction stops a later resume from launching the editor again.
        logic.pendingAction = null
    }
}
