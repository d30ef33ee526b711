/*
 * Global-layout listener for the OCR screen that, on each layout pass, posts a NativeAdCallback
 * built from 1, the shared IntRef and the activity to the root view, so it runs after the current
 * pass rather than inside it.
 */
package app.ocr

import android.view.ViewTreeObserver
import motion.NativeAdCallback
import kotlin.jvm.internal.Ref
import pdf.scanner.scannerapp.free.pdfscanner.process.ocr.OCRActivity

class RootLayoutListener(
    val activity: OCRActivity,
    val ref: Ref.IntRef
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        activity.rootView.post(
            NativeAdCallback(
                1,
                ref,
                activity
            )
        )
    }
}
