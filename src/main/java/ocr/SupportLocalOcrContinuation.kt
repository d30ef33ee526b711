/*
 * Probes whether on-device recognition works by drawing two black letters on a white 60x60 bitmap.
 * It then suspends until the recognition callback resumes the coroutine with whether any text came
 * back, and resumes with false if setup throws.
 */
package ocr

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import app.ocr.BaseOCRActivity.EmptyOcrMarker
import font.OcrTask
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

// Runs on-device recognition on a small rendered sample; true when any text comes back.
suspend fun isSupportLocalOcr(ocrHolder: EmptyOcrMarker): Boolean {
    return suspendCoroutine { continuation ->
        val emptyBitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888)
        val paint = Paint().apply {
            color = Color.BLACK
            textSize = 40f
        }
        Canvas(emptyBitmap).apply {
            drawColor(Color.WHITE)
            // A baseline at y 45 with 40-pixel text keeps the glyphs inside the 60-pixel bitmap.
            drawText("ab", 5f, 45f, paint)
        }

        try {
            val ocrTask = OcrTask().apply {
                callback = TextRecognitionCallback(continuation, ocrHolder)
            }
            recognizeText(emptyBitmap, ocrTask)
        } catch (e: Exception) {
            e.printStackTrace()
            continuation.resume(false)
        }
    }
}
