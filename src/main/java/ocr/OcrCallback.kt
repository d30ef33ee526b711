/*
 * Receives a finished recognition result, or an error thrown while recognition was being set up.
 */
package ocr

import app.ocr2.OcrResult

interface OcrCallback {
    fun onResult(result: OcrResult)
    fun onError(e: Throwable)
}
