package font

import ocr.OcrCallback

/**
 * One OCR run: recognizeText delivers its result to callback. Clearing callback drops a result
 * still in flight.
 */
class OcrTask {
    var callback: OcrCallback? = null
}
