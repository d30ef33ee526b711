package ocr

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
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

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OcrTasksTest {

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
        return assertNotNull(result).let { result!! }
    }

    @Test
    fun recognizesPrintedWordsAndTheirLanguage() {
        val bitmap = Bitmap.createBitmap(900, 240, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            drawColor(Color.WHITE)
            drawText("HELLO SCANNER", 40f, 150f, Paint().apply {
                color = Color.BLACK
                textSize = 96f
                isAntiAlias = true
            })
        }
        val result = recognize(bitmap)
        assertTrue(result.text, result.text.contains("HELLO"))
        assertTrue(result.text, result.text.contains("SCANNER"))
        assertEquals(arrayListOf(OcrLanguage.EN), result.lanList)
    }

    @Test
    fun blankPageGivesEmptyTextAndNoLanguage() {
        val bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).drawColor(Color.WHITE)
        val result = recognize(bitmap)
        assertEquals("", result.text)
        assertTrue(result.lanList.isEmpty())
    }
}
