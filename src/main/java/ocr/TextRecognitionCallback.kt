/*
 * Bridges a recognition result to a suspended Boolean: non-empty text resumes with true and empty
 * text with false. Errors are only logged here; the coroutine is resumed by the empty onResult
 * that recognizeText sends right after onError.
 */
package ocr

import analytics.EventLogger
import app.log.ErrorLogger
import app.ocr.BaseOCRActivity.EmptyOcrMarker
import app.ocr2.OcrResult
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class TextRecognitionCallback (
    private val continuation: Continuation<Boolean>,
    ocrHolder: EmptyOcrMarker
) : OcrCallback {

    override fun onResult(result: OcrResult) {
        val text = result.text
        if (text.length > 0) {
            continuation.resume(true)
        } else {
            continuation.resume(false)
        }
    }

    override fun onError(e: Throwable) {
        ErrorLogger.logError("sansfero", e)
        EventLogger.logEvent("ocr_wrong","ocr_so_notfound")
    }
}
