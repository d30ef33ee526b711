package pdf.scanner.scannerapp.free.pdfscanner.guide

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.OpenableColumns
import android.widget.TextView
import app.cachefile.CacheFlags
import app.data.AppSettings
import app.data.FileDataRepo
import app.util4.PdfImportState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboCursor
import org.robolectric.shadows.ShadowToast
import pdf.scanner.scannerapp.free.pdfscanner.MainActivity
import pdf.scanner.scannerapp.free.pdfscanner.R
import java.io.File
import java.io.PipedInputStream
import java.io.PipedOutputStream
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OpenPdfWithAppTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun idleUntil(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!check()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun pdfOpenedFromAnotherAppIsCopiedInThenImportedByTheHomeScreen() {
        // A first run: the guide is still to come, and the PDF goes to the home screen all the same.
        assertTrue(AppSettings.getInstance(app).isShowGuide())
        // The other app's file arrives through a pipe, so the copy is still running when the home screen comes up.
        val sender = PipedOutputStream()
        val uri = Uri.parse("content://other.app/files/report.pdf")
        shadowOf(app.contentResolver).registerInputStream(uri, PipedInputStream(sender))
        shadowOf(app.contentResolver).setCursor(uri, RoboCursor().apply {
            setColumnNames(listOf(OpenableColumns.DISPLAY_NAME)); setResults(arrayOf(arrayOf<Any>("report.pdf")))
        })

        val splash = Robolectric.buildActivity(PDFLoadSplashActivity::class.java, Intent(Intent.ACTION_VIEW, uri)).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))
        val home = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        idleUntil { PdfImportState.importing }

        // The home screen shows the wait and imports nothing before the copy has ended.
        val main = Robolectric.buildActivity(MainActivity::class.java, home).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.waitDialog!!.isAdded)
        assertFalse(CacheFlags.getInstance().dirty)

        val pdf = "%PDF-1.4 test".toByteArray()
        sender.write(pdf)
        sender.close()
        val copy = File(app.filesDir, "pdf_file/cache_f/import_file_folder/report.pdf")
        idleUntil { !PdfImportState.importing }
        assertTrue(copy.readBytes().contentEquals(pdf))

        // The import runs to its end; the file is no PDF, so it ends on its failure path.
        idleUntil { CacheFlags.getInstance().dirty }
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(main.isImporting || copy.exists() || main.waitDialog!!.isAdded)
        assertEquals(app.getString(R.string.padcrypt_encryption_finished),
            ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.textContent).text.toString())
        assertTrue(FileDataRepo.getInstance(app).aiDocuments.isEmpty())
    }
}
