/*
 * Runs text recognition on rendered test pages and checks the recognized text and the detected
 * language list. recognize hands a bitmap to recognizeText with an OcrTask whose callback stores
 * the result, then drives the main looper until that result arrives or a minute passes; both tests
 * go through it.
 */
package ocr

import android.graphics.Bitmap
import android.os.Looper
import app.ocr2.OcrLanguage
import app.ocr2.OcrResult
import font.OcrTask
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import pdf.scanner.scannerapp.free.pdfscanner.process.PdfshareTestPages

// The words are drawn with java.awt, so the legacy Bitmap (pixels kept in an array) is enough; the
// native graphics runtime is not shipped for every machine.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class OcrTasksTest {

    private fun recognize(bitmap: Bitmap): OcrResult {
        var result: OcrResult? = null
        // onError is left empty, so a recognition failure shows up only as the "no OCR result"
        // assertion once the full minute has passed.
        val task = OcrTask().apply {
            callback = object : OcrCallback {
                override fun onResult(result0: OcrResult) { result = result0 }
                override fun onError(e: Throwable) {}
            }
        }
        recognizeText(bitmap, task)
        val end = System.currentTimeMillis() + 60_000
        // Idling the main looper lets any callback posted to it run; each pass idles it and sleeps
        // 20 ms, so the 60 second window allows up to about 3000 passes.
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertNotNull("no OCR result", result)
        return result!!
    }

    @Test
    fun recognizesPrintedWordsAndTheirLanguage() {
        val result = recognize(PdfshareTestPages.bitmap(900, 240, "HELLO SCANNER"))
        assertTrue(result.text, result.text.contains("HELLO"))
        assertTrue(result.text, result.text.contains("SCANNER"))
        assertEquals(arrayListOf(OcrLanguage.EN), result.lanList)
    }

    @Test
    fun blankPageGivesEmptyTextAndNoLanguage() {
        // A null string gives a page with no words, which must yield the empty string and an empty
        // language list.
        val result = recognize(PdfshareTestPages.bitmap(300, 300, null))
        assertEquals("", result.text)
        assertTrue(result.lanList.isEmpty())
    }
}
