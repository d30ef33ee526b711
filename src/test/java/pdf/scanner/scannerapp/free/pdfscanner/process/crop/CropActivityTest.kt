package pdf.scanner.scannerapp.free.pdfscanner.process.crop

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Looper
import app.cachefile.CacheFileHelper
import app.data.AppSettings
import app.data.FileDataRepo
import app.editdata.CropData
import document.AiDocumentType
import document.FileKind
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterActivity
import java.io.File
import java.io.FileOutputStream

@RunWith(RobolectricTestRunner::class)
class CropActivityTest {

    private val app get() = RuntimeEnvironment.getApplication()

    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out: $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** One photographed page (a white sheet on a dark table) in the cache document, on the crop screen. */
    private fun cropOnePage(): Pair<CropActivity, ai.file.model.AiFile> {
        val helper = CacheFileHelper.getInstance(app)
        helper.clearCache(app)
        helper.createDocument(app, FileDataRepo.getInstance(app).rootFolder, true)
        val page = CacheFileHelper.createCacheDoc(helper, FileKind.DOC)
        val raw = File(page.getRawImagePath(app)).apply { parentFile?.mkdirs() }
        val photo = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888)
        Canvas(photo).apply {
            drawColor(Color.DKGRAY)
            drawRect(60f, 80f, 340f, 520f, Paint().apply { color = Color.WHITE })
        }
        FileOutputStream(raw).use { photo.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        kotlinx.coroutines.runBlocking { FileDataRepo.getInstance(app).awaitInitialized() }
        val intent = Intent(app, CropActivity::class.java)
            .putExtra("ei_ft", AiDocumentType.TYPE_CREATE_NEW.code)
            .putExtra("el_pfi", FileDataRepo.getInstance(app).rootFolder.id)
        val activity = Robolectric.buildActivity(CropActivity::class.java, intent).setup().get()
        waitFor("edge detection") { page.cropData?.autoCropPointList != null }
        return activity to page
    }

    @Test
    fun aTurnedPageIsUnchangedWhenItsPointsTurnedWithItButADraggedCornerIsAChange() {
        val (activity, page) = cropOnePage()
        activity.snapshotPages()

        activity.setCurrentChecked(true)
        assertEquals(false, activity.isPageChanged(page))

        val moved = ArrayList(CropData.CropDataUtils.getCropPoints(page)).apply { this[0] = this[0] + 0.05f }
        CropData.CropDataUtils.setManualCropPoints(page, moved)
        assertEquals(true, activity.isPageChanged(page))
    }

    @Test
    fun onePageIsDetectedAutomaticallyAndConfirmWritesTheCropAndOpensTheFilters() {
        // one photographed page: a white sheet on a dark table
        val helper = CacheFileHelper.getInstance(app)
        helper.clearCache(app)
        helper.createDocument(app, FileDataRepo.getInstance(app).rootFolder, true)
        val page = CacheFileHelper.createCacheDoc(helper, FileKind.DOC)
        val raw = File(page.getRawImagePath(app)).apply { parentFile?.mkdirs() }
        val photo = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888)
        Canvas(photo).apply {
            drawColor(Color.DKGRAY)
            drawRect(60f, 80f, 340f, 520f, Paint().apply { color = Color.WHITE })
        }
        FileOutputStream(raw).use { photo.compress(Bitmap.CompressFormat.JPEG, 95, it) }

        kotlinx.coroutines.runBlocking { FileDataRepo.getInstance(app).awaitInitialized() }
        val intent = Intent(app, CropActivity::class.java)
            .putExtra("ei_ft", AiDocumentType.TYPE_CREATE_NEW.code)
            .putExtra("el_pfi", FileDataRepo.getInstance(app).rootFolder.id)
        val activity = Robolectric.buildActivity(CropActivity::class.java, intent).setup().get()

        // a single page is detected right away, without the mode sheet
        waitFor("edge detection") { page.cropData?.autoCropPointList != null }
        assertEquals(8, page.cropData!!.autoCropPointList!!.size)
        assertEquals(8, CropData.CropDataUtils.getCropPoints(page).size)

        activity.findViewById<android.view.View>(R.id.lv_sure_btn).performClick()

        val next = { shadowOf(activity).nextStartedActivity }
        var started: Intent? = null
        waitFor("the filter screen opens") { started = started ?: next(); started != null }
        assertEquals(FilterActivity::class.java.name, started!!.component!!.className)
        assertTrue("the crop picture is written", File(page.getCropImagePath(app)).length() > 0)
        assertNotNull(AppSettings.getInstance(app))
    }
}
