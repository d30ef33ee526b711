package motion

import android.view.View
import kotlin.jvm.internal.Ref
import pdf.scanner.scannerapp.free.pdfscanner.process.ocr.OCRActivity

/**
 * Keyboard watch of the OCR result screen. The first run stores the root height as the baseline;
 * later runs hide the bottom bar while the root is shorter than the baseline by more than the bar's
 * height (the keyboard is open).
 */
class NativeAdCallback(val kind: Int, val ref: Ref.IntRef, val activity: OCRActivity) : Runnable {
    override fun run() {
        if (ref.element == 0) {
            ref.element = activity.rootView.height
        } else if (ref.element - activity.rootView.height > activity.bottomView.height) {
            activity.bottomView.visibility = View.GONE
        } else {
            activity.bottomView.visibility = View.VISIBLE
        }
    }
}
