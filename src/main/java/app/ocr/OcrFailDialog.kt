/*
 * Bottom sheet on the OCR screen that logs its ocr_fail_notext_show event before the content is
 * set up, then wires three buttons once the content exists.
 */
package app.ocr

import analytics.EventLogger
import app.ui2.BaseBottomSheetDialog
import app.click.ActionClickHandler
import app.click.ClickActions
import app.click.ViewClickHandler
import pdf.scanner.scannerapp.free.pdfscanner.process.ocr.OCRActivity
import app.util4.setThrottledClickListener
import android.view.View

class OcrFailDialog(
    context: OCRActivity,
    val owner: OCRActivity
) : BaseBottomSheetDialog(context, 0x7f140136) {
    override fun getLayoutId(): Int = 0x7f0d0181

    override fun setupBeforeContent() {
        EventLogger.logEvent("ocr_fail", "ocr_fail_notext_show")
    }

    override fun setupAfterContent() {
        // Each button gets its own handler object and a 600 ms throttle window, and the safe call
        // skips any view missing from the layout.
        this.findViewById<View>(0x7f0a0316)?.setThrottledClickListener(
            600L,
            ViewClickHandler(this, 4)
        )
        this.findViewById<View>(0x7f0a042e)?.setThrottledClickListener(
            600L,
            ActionClickHandler(this, 2)
        )
        this.findViewById<View>(0x7f0a03f7)?.setThrottledClickListener(
            600L,
            ClickActions(this, 4)
        )
    }
}
