/*
 * Builds real JPEG pages with AWT, writes them into PDFs through PdfCreator and reads the result
 * back with PDFBox. The checks cover per-page progress and AUTO orientation, which chooses A4
 * portrait or landscape by each image's shape. Also checked are the title taken from the output
 * file name, the footer appearing only on overlay pages, and removal of the output file when a
 * page is missing. The last test covers how PdfSizeEstimator scales a page's byte length by
 * compression level.
 */
package app.pdf

import androidx.exifinterface.media.ExifInterface
import org.robolectric.RuntimeEnvironment
import app.pdf.progress.ProgressListener
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.text.PDFTextStripper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pagesetup.AppConstants
import pagesetup.CompressionLevel
import pagesetup.PageOrientation
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class PdfCreatorTest {
    private val context = RuntimeEnvironment.getApplication()

    /** A real JPEG page; UserComment holds the quality it was saved with, as the app's pages do. */
    private fun jpeg(name: String, width: Int, height: Int): String {
        // Headless mode lets AWT draw and encode images without a display.
        System.setProperty("java.awt.headless", "true")
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply {
            color = Color.WHITE; fillRect(0, 0, width, height)
            color = Color.BLUE; fillRect(width / 4, height / 4, width / 2, height / 2)
            dispose()
        }
        val file = File(context.cacheDir, name)
        ImageIO.write(image, "jpg", file)
        ExifInterface(file.absolutePath).apply {
            // The recorded quality, 80 here, is what the size estimate below depends on.
            setAttribute("UserComment", "80")
            saveAttributes()
        }
        return file.absolutePath
    }

    @Test
    fun writesTwoPagesToTheRequestedFile() {
        val portrait = jpeg("p1.jpg", 300, 400)
        val landscape = jpeg("p2.jpg", 400, 300)
        // Only the parent directory is created; the PDF file itself is written by PdfCreator.
        val out = File(context.cacheDir, "out/Doc.pdf").apply { parentFile!!.mkdirs() }
        val progress = ArrayList<String>()

        // After the listener come the overlay pages (those carrying the footer), orientation, page
        // size, compression level and the output path.
        PdfCreator(
            context, false, listOf(portrait, landscape),
            object : ProgressListener {
                override fun onProgress(current: Int, total: Int) { progress.add("$current/$total") }
            },
            listOf(portrait), PageOrientation.AUTO, AppConstants.A4, false, CompressionLevel.ORIGINAL,
            out.absolutePath
        ).create()

        // onProgress runs once per page with a 1-based count and the total.
        assertEquals(listOf("1/2", "2/2"), progress)
        PDDocument.load(out).use { pdf ->
            assertEquals(2, pdf.numberOfPages)
            // AUTO: the taller image gets an A4 portrait page, the wider one a landscape page
            val first = pdf.getPage(0).mediaBox
            val second = pdf.getPage(1).mediaBox
            // A4 in PDF points is about 595.3 by 841.9; the 300×400 image gets that portrait page,
            // the 400×300 image the same size turned sideways.
            assertEquals(595.3f, first.width, 0.5f)
            assertEquals(841.9f, first.height, 0.5f)
            assertEquals(841.9f, second.width, 0.5f)
            assertEquals(595.3f, second.height, 0.5f)
            // The title is the output file name without its .pdf extension.
            assertEquals("Doc", pdf.documentInformation.title)
            // Only the pages listed in overlays carry the footer
            val stripper = PDFTextStripper().apply { startPage = 1; endPage = 1 }
            // The first page is in the overlay list, so its text holds the footer; the second is
            // not, so its text is blank.
            assertTrue(stripper.getText(pdf).contains("Scanned with AnyScanner"))
            stripper.startPage = 2; stripper.endPage = 2
            assertTrue(stripper.getText(pdf).isBlank())
        }
    }

    @Test
    fun removesTheOutputFileWhenAPageCannotBeRead() {
        val page = jpeg("f1.jpg", 300, 400)
        // The callers create the (empty) output file before the PDF is written
        val out = File(context.cacheDir, "out/Broken.pdf").apply { parentFile!!.mkdirs(); createNewFile() }

        PdfCreator(
            context, false, listOf(page, File(context.cacheDir, "gone.jpg").absolutePath),
            object : ProgressListener {
                override fun onProgress(current: Int, total: Int) {}
            },
            emptyList(), PageOrientation.AUTO, AppConstants.A4, false, CompressionLevel.ORIGINAL,
            out.absolutePath
        ).create()

        // The failed write deletes even the file that existed before the call.
        assertFalse(out.exists())
    }

    @Test
    fun sizeEstimateShrinksWithTheCompressionLevel() {
        val page = jpeg("e1.jpg", 300, 400)
        val length = File(page).length()
        fun estimate(level: CompressionLevel) = PdfSizeEstimator(arrayListOf(page), context, level).estimate()
        // Recorded quality 80 (<= 90): the file length is the base, plus the fixed 3786 bytes
        assertEquals(3786 + length, estimate(CompressionLevel.ORIGINAL))
        // Example: a 10,000-byte page gives 3786 + 4200 under MEDIUM and 3786 + 3200 under SMALL;
        // toLong drops any fraction.
        assertEquals(3786 + (length * 0.42).toLong(), estimate(CompressionLevel.MEDIUM))
        assertEquals(3786 + (length * 0.32).toLong(), estimate(CompressionLevel.SMALL))
        // An unreadable path adds nothing, leaving only the fixed 3786 bytes.
        assertEquals(3786L, PdfSizeEstimator(arrayListOf("/no/such.jpg"), context, CompressionLevel.ORIGINAL).estimate())
    }
}
