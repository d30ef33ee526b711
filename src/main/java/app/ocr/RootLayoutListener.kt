package app.ocr

import android.view.ViewTreeObserver
import app.dispatch.DispatchRunnable
import kotlin.jvm.internal.B_2
import pdf.scanner.scannerapp.free.pdfscanner.process.ocr.OCRActivity

class RootLayoutListener(
    val activity: OCRActivity,
    val ref: B_2
) : ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Called on every layout pass, so each pass posts a new runnable. Posting runs it after the
     * current layout finishes.
     */
    override fun onGlobalLayout() {
        activity.rootView.post(
            DispatchRunnable(
                2,
                ref,
                activity
            )
        )
    }
}
