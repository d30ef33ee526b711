/*
 * Forwards OCR results to its delegate, which must be a BaseOCRActivity, or the cast throws.
 */
package app.ocr

import app.ocr2.OcrResult
import ocr.OcrCallback

class CallbackAdapter(
    val delegate: Any,
) : OcrCallback {
    override fun onResult(ocrResult: OcrResult) {
        (this.delegate as BaseOCRActivity).updateAiFileInfo(ocrResult)
    }

    override fun onError(error: Throwable) {
        // Errors are ignored here.
    }
}
