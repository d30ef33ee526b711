package menu

import analytics.EventLogger
import pdf.scanner.scannerapp.free.pdfscanner.process.ocr.OCRActivity
import pdf.scanner.scannerapp.free.pdfscanner.view.CopiedTextView

/** The text field's own copy menu counts as a copy of the OCR result. */
class TextMenuClickListener(val activity: OCRActivity) : CopiedTextView.OnTextMenuItemClickListener {
    override fun onMenuItem(id: Int) {
        if (id == android.R.id.copy) {
            activity.saveResult()
            EventLogger.logEvent("ocr_result", "ocrresult_menu_copy")
        }
    }
}
