/*
 * Checks corner detection end to end. Each test draws a picture with Canvas, writes it as a PNG
 * into the app cache, and passes that file's path to detectDocEdgeInvoker on the IO dispatcher.
 * The result is read as eight floats: x then y for the top-left, top-right, bottom-left and
 * bottom-right corners, each divided by the image width or height. A light page on a dark
 * background gives its own corners, and an image with no page gives DEFAULT_CORNERS.
 */
package vision.docedge

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DetectDocEdgeTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun lightPageOnDarkTableGivesItsCornersAsFractions() = runBlocking {
        val photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)
        Canvas(photo).apply {
            drawColor(Color.rgb(40, 40, 40))
            // The rectangle spans 50 to 150 across a width of 200, giving x values of 0.25 and
            // 0.75. It spans 20 to 80 down a height of 100, giving y values of 0.2 and 0.8.
            drawRect(50f, 20f, 150f, 80f, Paint().apply { color = Color.WHITE })
        }
        val file = File(context.cacheDir, "page.png")
        FileOutputStream(file).use { photo.compress(Bitmap.CompressFormat.PNG, 100, it) }

        val corners = withContext(Dispatchers.IO) {
            DetectDocEdgeHelper().detectDocEdgeInvoker(context, file.absolutePath, 1L, "p1")
        }
        val expected = listOf(0.25f, 0.2f, 0.75f, 0.2f, 0.25f, 0.8f, 0.75f, 0.8f)
        // A tolerance of 0.02 allows about 4 pixels in x and 2 pixels in y for this image.
        for (i in expected.indices) assertEquals(expected[i], corners[i], 0.02f)

        // the same page lying askew gives its own four corners, not the box around them
        Canvas(photo).apply {
            // The same bitmap is painted over, and the file is rewritten before the second call
            // reads it.
            drawColor(Color.rgb(40, 40, 40))
            drawPath(android.graphics.Path().apply { moveTo(60f, 10f); lineTo(160f, 20f); lineTo(140f, 90f); lineTo(40f, 80f); close() },
                Paint().apply { color = Color.WHITE })
        }
        FileOutputStream(file).use { photo.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val askew = withContext(Dispatchers.IO) {
            DetectDocEdgeHelper().detectDocEdgeInvoker(context, file.absolutePath, 2L, "p1")
        }
        // The drawn points (60,10), (160,20), (40,80) and (140,90) are divided by 200 and 100. The
        // list follows top-left, top-right, bottom-left, bottom-right order, not drawing order.
        val drawn = listOf(0.3f, 0.1f, 0.8f, 0.2f, 0.2f, 0.8f, 0.7f, 0.9f)
        for (i in drawn.indices) assertEquals(drawn[i], askew[i], 0.02f)
    }

    @Test
    fun blankImageFallsBackToWholePage() = runBlocking {
        val file = File(context.cacheDir, "blank.png")
        // An all-white image has no page standing out against a background, so the fallback
        // corners are expected.
        val blank = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        FileOutputStream(file).use { blank.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val corners = withContext(Dispatchers.IO) {
            DetectDocEdgeHelper().detectDocEdgeInvoker(context, file.absolutePath, 1L, "p2")
        }
        assertEquals(DetectDocEdgeHelper.DEFAULT_CORNERS, corners)
    }
}
