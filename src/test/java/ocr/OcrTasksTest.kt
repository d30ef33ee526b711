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
import java.awt.Color
import java.awt.Font
import java.awt.RenderingHints
import java.awt.image.BufferedImage

// The words are drawn with java.awt, so the legacy Bitmap (pixels kept in an array) is enough; the
// native graphics runtime is not shipped for every machine.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class OcrTasksTest {

    /** A white page with the words printed in black (drawn with java.awt, copied into the Bitmap). */
    private fun page(width: Int, height: Int, words: String?): Bitmap {
        System.setProperty("java.awt.headless", "true")
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB)
        image.createGraphics().apply {
            color = Color.WHITE
            fillRect(0, 0, width, height)
            if (words != null) {
                setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON)
                color = Color.BLACK
                font = Font(Font.SANS_SERIF, Font.BOLD, 72)
                drawString(words, 40, 150)
            }
            dispose()
        }
        val pixels = image.getRGB(0, 0, width, height, null, 0, width)
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
            setPixels(pixels, 0, width, 0, 0, width, height)
        }
    }

    private fun recognize(bitmap: Bitmap): OcrResult {
        var result: OcrResult? = null
        val task = OcrTask().apply {
            callback = object : OcrCallback {
                override fun onResult(result0: OcrResult) { result = result0 }
                override fun onError(e: Throwable) {}
            }
        }
        recognizeText(bitmap, task)
        val end = System.currentTimeMillis() + 60_000
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertNotNull("no OCR result", result)
        return result!!
    }

    @Test
    fun recognizesPrintedWordsAndTheirLanguage() {
        val result = recognize(page(900, 240, "HELLO SCANNER"))
        assertTrue(result.text, result.text.contains("HELLO"))
        assertTrue(result.text, result.text.contains("SCANNER"))
        assertEquals(arrayListOf(OcrLanguage.EN), result.lanList)
    }

    @Test
    fun blankPageGivesEmptyTextAndNoLanguage() {
        val result = recognize(page(300, 300, null))
        assertEquals("", result.text)
        assertTrue(result.lanList.isEmpty())
    }
}
