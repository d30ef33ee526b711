package pdf.scanner.scannerapp.free.pdfscanner.process

import ai.file.model.AiDocument
import ai.file.model.AiFile
import android.content.Context
import android.graphics.Bitmap
import android.os.Looper
import app.data.FileDataRepo
import java.awt.Color
import java.awt.Font
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/** Pages for the pdfshare job tests: a white page with words printed in black, stored as a document. */
object PdfshareTestPages {
    fun page(context: Context, name: String, words: String?, width: Int = 800, height: Int = 300): String {
        val file = File(context.cacheDir, name)
        file.outputStream().use { bitmap(width, height, words).compress(Bitmap.CompressFormat.JPEG, 95, it) }
        return file.absolutePath
    }

    /** A white page with [words] printed in black (drawn with java.awt, copied into the Bitmap); the OCR tests read it too. */
    fun bitmap(width: Int, height: Int, words: String?): Bitmap {
        System.setProperty("java.awt.headless", "true")
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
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
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(image.getRGB(0, 0, width, height, null, 0, width), 0, width, 0, 0, width, height)
        return bitmap
    }

    /** A document of the root folder with one page per picture. */
    fun document(context: Context, name: String, vararg pictures: String): AiDocument = runBlocking {
        val repo = FileDataRepo.getInstance(context)
        repo.awaitInitialized()
        val pages = ArrayList<AiFile>()
        pictures.forEachIndexed { i, path -> pages.add(AiFile().apply { displayName = "p$i"; processingPicPath = path }) }
        repo.addFilesToFolder(context, repo.rootFolder, pages, name)
    }

    /** Runs the main looper until [done] holds (background work posts back to it), at most [millis]. */
    fun idleUntil(millis: Long = 20000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Runs [block] in [scope] (a screen's own scope, whose Main dispatcher is the test's looper) and
     * idles the looper until it finished; runBlocking on the looper thread would wait for itself.
     */
    fun <T> await(scope: CoroutineScope, millis: Long = 30000, block: suspend CoroutineScope.() -> T): T {
        val job = scope.async(block = block)
        idleUntil(millis) { job.isCompleted }
        return runBlocking { job.await() }
    }
}
