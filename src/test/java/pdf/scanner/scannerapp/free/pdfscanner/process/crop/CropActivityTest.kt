/*
 * Runs CropActivity under Robolectric on pages made from a synthetic photo: a 400x600 dark-grey
 * picture with a white rectangle from (60,80) to (340,520), saved as each page's raw JPEG in a
 * fresh cache document. cropOnePage waits for its single page's edge detection. cropPages makes
 * any number of pages, can take a custom intent and waits for nothing, so the multi-page tests
 * first deal with the crop-mode dialog. The tests cover the mode sheet, paging with next into
 * FilterActivity, the ID-card re-crop, deleting a page, whole-picture undo and redo, retake, a
 * late preview load, the changed-page check, rotation and confirm. tearDown sets
 * AppSettings.isBsacd back to true, since the mode-sheet test leaves isBsacdEnabled false.
 */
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
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import app.crop.detect.CropModeDialog
import app.crop.detect.CropPageBinder
import org.robolectric.shadows.ShadowDialog
import pdf.scanner.scannerapp.free.pdfscanner.process.capture.CameraActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.capture.waitFor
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

    /** One photographed page (a white sheet on a dark table) in the cache document, on the crop screen. */
    private fun cropOnePage(): Pair<CropActivity, ai.file.model.AiFile> {
        // Clearing and then creating the document makes the new page its only page.
        val helper = CacheFileHelper.getInstance(app)
        helper.clearCache(app)
        helper.createDocument(app, FileDataRepo.getInstance(app).rootFolder, true)
        val page = CacheFileHelper.createCacheDoc(helper, FileKind.DOC)
        // The raw image's directory may not exist yet, so it is created first.
        val raw = File(page.getRawImagePath(app)).apply { parentFile?.mkdirs() }
        val photo = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888)
        Canvas(photo).apply {
            drawColor(Color.DKGRAY)
            // The sheet spans x 60 to 340 and y 80 to 520 of the 400x600 picture, that is 280x440
            // px, or 70% of the width and about 73% of the height.
            drawRect(60f, 80f, 340f, 520f, Paint().apply { color = Color.WHITE })
        }
        FileOutputStream(raw).use { photo.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        // The root folder's id goes into the intent below, so the repository must finish
        // initializing first.
        kotlinx.coroutines.runBlocking { FileDataRepo.getInstance(app).awaitInitialized() }
        val intent = Intent(app, CropActivity::class.java)
            .putExtra("ei_ft", AiDocumentType.TYPE_CREATE_NEW.code)
            .putExtra("el_pfi", FileDataRepo.getInstance(app).rootFolder.id)
        val activity = Robolectric.buildActivity(CropActivity::class.java, intent).setup().get()
        // A single page is detected without the mode sheet; this waits until its autoCropPointList
        // is set.
        waitFor("edge detection") { page.cropData?.autoCropPointList != null }
        return activity to page
    }

    @After
    fun tearDown() {
        AppSettings.getInstance(app).isBsacd = true
    }

    /** [count] photographed pages in the cache document, on the crop screen (nothing awaited). */
    private fun cropPages(
        count: Int,
        intent: (List<ai.file.model.AiFile>) -> Intent = {
            Intent(app, CropActivity::class.java)
                .putExtra("ei_ft", AiDocumentType.TYPE_CREATE_NEW.code)
                .putExtra("el_pfi", FileDataRepo.getInstance(app).rootFolder.id)
        }
    ): Pair<CropActivity, List<ai.file.model.AiFile>> {
        val helper = CacheFileHelper.getInstance(app)
        helper.clearCache(app)
        helper.createDocument(app, FileDataRepo.getInstance(app).rootFolder, true)
        val pages = (1..count).map {
            CacheFileHelper.createCacheDoc(helper, FileKind.DOC).also { page ->
                val raw = File(page.getRawImagePath(app)).apply { parentFile?.mkdirs() }
                val photo = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888)
                Canvas(photo).apply { drawColor(Color.DKGRAY); drawRect(60f, 80f, 340f, 520f, Paint().apply { color = Color.WHITE }) }
                FileOutputStream(raw).use { photo.compress(Bitmap.CompressFormat.JPEG, 95, it) }
            }
        }
        kotlinx.coroutines.runBlocking { FileDataRepo.getInstance(app).awaitInitialized() }
        return Robolectric.buildActivity(CropActivity::class.java, intent(pages)).setup().get() to pages
    }

    /**
     * Clears the throttle tag so repeated clicks on one view are each handled, then idles the main
     * looper so the click's posted work runs.
     */
    private fun click(view: android.view.View) {
        view.setTag(R.id.tag_throttle_last_click, null)
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun severalPagesAskTheCropModeAndManualTakesTheWholePictures() {
        val (_, pages) = cropPages(2)
        val sheet = ShadowDialog.getLatestDialog() as CropModeDialog
        click(sheet.findViewById<android.view.View>(R.id.ll_sheet_crop_auto_off)!!)
        click(sheet.findViewById<android.view.View>(2131363388)!!)

        assertFalse(AppSettings.getInstance(app).isBsacdEnabled())
        waitFor("every page is the whole picture") { pages.all { CropData.CropDataUtils.getCropPoints(it) == CropData.defaultPoints } }
    }

    @Test
    fun nextGoesThroughThePagesAndFinishesTheCropOnTheLast() {
        val (activity, pages) = cropPages(2)
        ShadowDialog.getLatestDialog().dismiss()
        waitFor("edge detection") { pages.all { it.cropData?.autoCropPointList != null } }
        val next = activity.findViewById<android.view.View>(R.id.bottom_bar)

        click(next)
        assertEquals(1, activity.currentIndex)
        assertNull("the crop is not finished before the last page", shadowOf(activity).nextStartedActivity)
        click(next)

        var started: Intent? = null
        waitFor("the filter screen opens") { started = started ?: shadowOf(activity).nextStartedActivity; started != null }
        assertEquals(FilterActivity::class.java.name, started!!.component!!.className)

        // several pages get no crop file here: the filter screen shows (and filters) them cut along their points
        val filter = Robolectric.buildActivity(FilterActivity::class.java, started).setup().get()
        // Polls until the first page's preview has been made.
        waitFor("the pages on the filter screen") { filter.pagerAdapter!!.collectPreviews(filter.pageFiles.take(1)).all { it != null } }
        val shown = filter.pagerAdapter!!.collectPreviews(filter.pageFiles.take(1))[0]!!
        val p = CropData.CropDataUtils.getCropPoints(filter.pageFiles[0])
        // Points are x,y fractions in the order top-left, top-right, bottom-left, bottom-right, so
        // this is the cut's width in pixels over its height. For an exact fit of the sheet it is
        // (0.7*400)/((440/600)*600) = 280/440 ≈ 0.636, and the preview's width over height must be
        // within 0.015 of that.
        val cropRatio = (p[2] - p[0]) * 400 / ((p[5] - p[1]) * 600)
        assertEquals(cropRatio, shown.width.toFloat() / shown.height, 0.015f)
    }

    @Test
    fun theIdCardReCropFromTheFilterScreenIsConfirmedAndReturnsItsPagesCut() {
        // as FilterActivity.onLeftActionClick opens it on an ID card (CropActivity.startMultiFromFilter)
        val (activity, pages) = cropPages(2) { pages ->
            Intent(app, CropActivity::class.java).putExtra("ei_ft", 109).putExtra("ei_farc", 105)
                .putExtra("eb_ia_ff", true).putStringArrayListExtra("esl_afrp", ArrayList(pages.map { it.relativePath }))
        }
        val confirm = activity.findViewById<android.view.View>(R.id.lv_sure_btn)
        // isShown is true only if the button and all its parents are visible.
        assertTrue("the confirm button can be seen", confirm.isShown)

        click(confirm)
        waitFor("the crop ends") { activity.isFinishing }
        assertEquals(319, shadowOf(activity).resultCode)
        assertTrue("both pages are cut", pages.all { File(it.getCropImagePath(app)).length() > 0 })
    }

    @Test
    fun thePageSheetDeletesTheCurrentPage() {
        val (activity, pages) = cropPages(2)
        ShadowDialog.getLatestDialog().dismiss()
        click(activity.findViewById(R.id.v_next_step))

        // single fails the test unless exactly one PageDeleteSheet is attached.
        val sheet = activity.supportFragmentManager.fragments.filterIsInstance<app.clicklisteners.PageDeleteSheet>().single()
        click(sheet.requireView().findViewById(R.id.lay_undo))
        assertEquals(listOf(pages[1]), activity.pages.toList())
        assertEquals(listOf(pages[1]), CacheFileHelper.getInstance(app).currentDocument!!.aiFileList.toList())
    }

    @Test
    fun selectWholeCanBeUndoneAndRedone() {
        val (activity, page) = cropOnePage()
        // A copy of the detected points, taken before any change, to compare against after undo.
        val detected = ArrayList(CropData.CropDataUtils.getCropPoints(page))
        // The four corners as x,y fractions: top-left (0,0), top-right (1,0), bottom-left (0,1)
        // and bottom-right (1,1).
        val whole = arrayListOf(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f)

        click(activity.findViewById(R.id.top_bar))
        waitFor("the whole picture") { CropData.CropDataUtils.getCropPoints(page) == whole }
        click(activity.findViewById(R.id.tv_crop_left))
        assertEquals(detected, CropData.CropDataUtils.getCropPoints(page))
        click(activity.findViewById(R.id.tv_crop_right))
        assertEquals(whole, CropData.CropDataUtils.getCropPoints(page))

        // the top bar's right button of a single page says Undo, as its handler does
        val right = activity.findViewById<android.widget.TextView>(R.id.tv_right)
        assertEquals(app.getString(R.string.crop_undo), right.text.toString())
        click(right)
        assertEquals(detected, CropData.CropDataUtils.getCropPoints(page))
    }

    @Test
    fun retakeOpensTheCameraForTheCurrentPageAndTheNewPhotoIsDetectedAnew() {
        val (activity, page) = cropOnePage()
        click(activity.findViewById(R.id.header_back_btn))

        val camera = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CameraActivity::class.java.name, camera.intent.component!!.className)
        assertEquals(AiDocumentType.TYPE_RETAKE_CACHE_FROM_CROP.code, camera.intent.getIntExtra("ei_ft", 0))
        assertEquals(page.relativePath, camera.intent.getStringExtra("es_afrp"))
        assertEquals(112, camera.requestCode)

        // the page holds the old photo's corners; the camera puts the new shot in the page (with its time) and answers 316
        val old = arrayListOf(0.2f, 0.2f, 0.8f, 0.2f, 0.2f, 0.8f, 0.8f, 0.8f)
        CropData.CropDataUtils.setAutoCropPoints(page, old)
        page.lastEditTime += 1000
        shadowOf(activity).receiveResult(camera.intent, 316, null)
        // Done once autoCropPointList is set and differs from the old points written above.
        waitFor("the new photo is detected") { page.cropData?.autoCropPointList.let { it != null && it != old } }
    }

    @Test
    fun aLatePreviewOfAnEarlierPageDoesNotReplaceTheRecycledPagesPreview() {
        val (activity, pages) = cropPages(2)
        ShadowDialog.getLatestDialog().dismiss()
        waitFor("edge detection") { pages.all { it.cropData?.autoCropPointList != null } }
        val adapter = activity.pageAdapter!!
        // A holder made outside the RecyclerView, with a bare FrameLayout as its parent.
        val holder = adapter.onCreateViewHolder(android.widget.FrameLayout(activity), 0)

        // the holder now shows the second page
        adapter.onBindViewHolder(holder, 1)
        waitFor("the second page's preview") { holder.cropView.bitmap != null }
        val shown = holder.cropView.bitmap

        // the load started when the same holder still showed the first page finishes only now
        kotlinx.coroutines.runBlocking(kotlinx.coroutines.Dispatchers.IO) {
            // runBlocking on Dispatchers.IO runs the bind off the main thread and waits for it;
            // any main-thread work it posts runs at the idle below.
            CropPageBinder(pages[0], adapter, holder).bind()
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("the second page's preview stays", shown === holder.cropView.bitmap)
    }

    @Test
    fun aTurnedPageIsUnchangedWhenItsPointsTurnedWithItButADraggedCornerIsAChange() {
        val (activity, page) = cropOnePage()
        activity.snapshotPages()

        activity.setCurrentChecked(true)
        assertEquals(false, activity.isPageChanged(page))

        // Index 0 is the top-left x, so for example 0.15 becomes 0.2.
        val moved = ArrayList(CropData.CropDataUtils.getCropPoints(page)).apply { this[0] = this[0] + 0.05f }
        CropData.CropDataUtils.setManualCropPoints(page, moved)
        assertEquals(true, activity.isPageChanged(page))
    }

    @Test
    fun rotateRightTurnsThePhotoItIsCutFrom() {
        // the photo carries no orientation tag, as an album's or the camera's (tag 0)
        val (activity, page) = cropOnePage()
        click(activity.findViewById(R.id.tv_crop_tool2))
        activity.findViewById<android.view.View>(R.id.lv_sure_btn).performClick()

        // The crop image is written in the background, so this waits until the file has bytes.
        waitFor("the crop picture is written") { File(page.getCropImagePath(app)).length() > 0 }
        val cut = android.graphics.BitmapFactory.decodeFile(page.getCropImagePath(app))
        assertTrue("turned to landscape: ${cut.width}x${cut.height}", cut.width > cut.height)
    }

    @Test
    fun onePageIsDetectedAutomaticallyAndConfirmWritesTheCropAndOpensTheFilters() {
        // a single page is detected right away, without the mode sheet
        val (activity, page) = cropOnePage()
        assertEquals(8, page.cropData!!.autoCropPointList!!.size)
        assertEquals(8, CropData.CropDataUtils.getCropPoints(page).size)

        // Confirm writes the crop image and starts FilterActivity; both are waited for below.
        activity.findViewById<android.view.View>(R.id.lv_sure_btn).performClick()

        val next = { shadowOf(activity).nextStartedActivity }
        var started: Intent? = null
        waitFor("the filter screen opens") { started = started ?: next(); started != null }
        assertEquals(FilterActivity::class.java.name, started!!.component!!.className)
        assertTrue("the crop picture is written", File(page.getCropImagePath(app)).length() > 0)
        assertNotNull(AppSettings.getInstance(app))
    }
}
