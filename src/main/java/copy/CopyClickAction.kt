package copy

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import analytics.EventLogger
import pdf.scanner.scannerapp.free.pdfscanner.process.ocr.OCRActivity

/** The OCR result screen's edit button: the text field takes focus with the cursor at the end. */
class CopyClickAction(val target: Any, val kind: Int) : (View) -> Unit {
    override fun invoke(view: View) {
        val activity = target as OCRActivity
        val field = activity.contentET
        field.requestFocus()
        field.setSelection(field.text?.length ?: 0)
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .showSoftInput(field, InputMethodManager.SHOW_IMPLICIT)
        EventLogger.logEvent("ocr_result", "ocrresult_edit_click")
    }
}
