/*
 * Drives CameraActivity under Robolectric with a camera shadow that hands over a real JPEG. It
 * checks that shots become pages of CacheFileHelper's current document and lead on to the crop,
 * the page preview, the home screen or back to the crop. setUp grants CAMERA, registers one back
 * camera mounted at 90 degrees, waits for the repository and opens a fresh cache document in the
 * root folder. startCamera then starts the activity and fakes the preview surface appearing. shoot
 * presses the shutter and waits until both the capture and every pending job are done, and
 * nextStarted waits for the next started intent. The waitFor at the end of the file is shared with
 * the album and crop tests and runs the main looper until a condition holds.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.capture

import android.Manifest
import android.app.Activity
import android.net.Uri
import android.view.View
import android.widget.TextView
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.capture.preview.CacheAiDocumentPhotoPreviewActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.crop.CropActivity
import pdf.scanner.scannerapp.free.pdfscanner.MainActivity
import android.content.Intent
import android.graphics.Bitmap
import android.hardware.Camera
import android.os.Looper
import app.cachefile.CacheFileHelper
import app.clicklisteners.ConfirmDialog
import app.data.FileDataRepo
import document.AiDocumentType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowCamera
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * Installs JpegCamera for every Camera used by the tests of this class.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CameraActivityTest.JpegCamera::class])
class CameraActivityTest {

    /** Robolectric's camera, except that the picture it hands over is a real 400x300 JPEG. */
    @Implements(Camera::class)
    class JpegCamera : ShadowCamera() {
        /**
         * Only the jpeg callback is called, with a null camera; the shutter and raw callbacks are
         * ignored.
         */
        @Implementation
        override fun takePicture(
            shutter: Camera.ShutterCallback?,
            raw: Camera.PictureCallback?,
            jpeg: Camera.PictureCallback?
        ) {
            val out = ByteArrayOutputStream()
            // A 400x300 bitmap compressed as JPEG at quality 90; its contents are only blank
            // pixels.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out)
            jpeg?.onPictureTaken(out.toByteArray(), null)
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // the device: one back camera mounted at 90 degrees
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply {
            facing = Camera.CameraInfo.CAMERA_FACING_BACK
            orientation = 90
        })
        kotlinx.coroutines.runBlocking { FileDataRepo.getInstance(app).awaitInitialized() }
        // the session's cache document, in the root folder
        CacheFileHelper.getInstance(app).clearCache(app)
        CacheFileHelper.getInstance(app).createDocument(app, FileDataRepo.getInstance(app).rootFolder, true)
    }

    /**
     * extra runs on the intent after the default extras are added, so it can add or replace any of
     * them.
     */
    private fun startCamera(type: AiDocumentType = AiDocumentType.TYPE_CREATE_NEW, extra: Intent.() -> Unit = {}): CameraActivity {
        val intent = Intent(app, CameraActivity::class.java)
            .putExtra("ei_ft", type.code)
            .putExtra("el_pfi", FileDataRepo.getInstance(app).rootFolder.id)
            .apply(extra)
        val activity = Robolectric.buildActivity(CameraActivity::class.java, intent).setup().get()
        // Runs the startup work the activity posted before the surface is faked.
        shadowOf(Looper.getMainLooper()).idle()
        // the preview surface comes up
        val holder = shadowOf(activity.cameraView.surfaceView).fakeSurfaceHolder
        holder.callbacks.forEach { it.surfaceChanged(holder, 0, 1080, 1440) }
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /**
     * A getter that reads the list again on each use, so it also shows pages added after the
     * caller first used it.
     */
    private val pages get() = CacheFileHelper.getInstance(app).currentDocument!!.aiFileList

    /** One press of the shutter, waited for until the photo is written and the capture ends. */
    private fun shoot(activity: CameraActivity) {
        val shutter = activity.panelView.findViewById<View>(R.id.capture)
        // Cleared so that two shots in a row are both taken.
        shutter.setTag(R.id.tag_throttle_last_click, null)
        shutter.performClick()
        // isCapturing alone can turn false while jobs that save the shot are still running, so
        // every pending job must also be inactive.
        waitFor("the capture ends") { !activity.cameraHelper.isCapturing && activity.thisLogic.pendingJobs.none { it.isActive } }
    }

    private fun nextStarted(activity: CameraActivity): Intent {
        var started: Intent? = null
        // Keeps the first start found and fails after waitFor's 10 s limit.
        waitFor("the next screen opens") { started = started ?: shadowOf(activity).nextStartedActivity; started != null }
        return started!!
    }

    @Test
    fun severalShotsMakeOneDocumentAndNextOpensTheCropWithAllPages() {
        val activity = startCamera()
        shoot(activity)
        shoot(activity)
        assertEquals(2, pages.size)
        assertEquals("2", activity.panelView.findViewById<TextView>(R.id.camera_batch_preview_count).text.toString())

        activity.panelView.batchFinishView.performClick()
        val crop = nextStarted(activity)
        assertEquals(CropActivity::class.java.name, crop.component!!.className)
        assertEquals(AiDocumentType.TYPE_CREATE_NEW.code, crop.getIntExtra("ei_ft", 0))
    }

    @Test
    fun theFlashSwitchTurnsTheTorchOnAndOff() {
        val activity = startCamera()
        val camera = activity.cameraHelper.camera!!
        // The shadow parameters are told that the camera supports off and torch, so the flash
        // switch can alternate between them.
        shadowOf(camera.parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH)
        val flash = activity.panelView.findViewById<View>(R.id.top_option_flash)

        flash.performClick()
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.parameters.flashMode)
        // A second click on the same view needs the throttle tag cleared; the first click did not.
        flash.setTag(R.id.tag_throttle_last_click, null)
        flash.performClick()
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.parameters.flashMode)
    }

    @Test
    fun anIdCardWithBothSidesTakesTwoShotsThenOpensTheCrop() {
        val activity = startCamera()
        activity.panelView.findViewById<View>(R.id.camera_tab_id_card_layout).performClick()
        activity.panelView.findViewById<View>(R.id.layout_id_both_side_first_tip).performClick()
        assertEquals(AiDocumentType.TYPE_CREATE_NEW_ID_OTHER, activity.thisLogic.documentType)

        shoot(activity)
        // Runs any work posted after the first shot, so a start it queued would show on the next
        // line.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull("the back side is still to take", shadowOf(activity).nextStartedActivity)
        shoot(activity)

        val crop = nextStarted(activity)
        assertEquals(CropActivity::class.java.name, crop.component!!.className)
        assertEquals(AiDocumentType.TYPE_CREATE_NEW_ID_OTHER.code, crop.getIntExtra("ei_ft", 0))
        assertEquals(2, pages.size)
    }

    @Test
    fun thePassportTabShowsNoCardTypesAndItsShotsGoToTheCrop() {
        val activity = startCamera()
        activity.panelView.findViewById<View>(R.id.camera_tab_id_passport_layout).performClick()
        assertEquals(AiDocumentType.TYPE_CREATE_NEW_ID_PASSPORT, activity.thisLogic.documentType)
        assertEquals(View.GONE, activity.panelView.findViewById<View>(R.id.camera_id_card_type_buttons).visibility)

        var crop: Intent? = null
        while (crop == null && pages.size < AiDocumentType.TYPE_CREATE_NEW_ID_PASSPORT.pageCount) {
            shoot(activity)
            shadowOf(Looper.getMainLooper()).idle()
            crop = shadowOf(activity).nextStartedActivity
        }
        crop = crop ?: nextStarted(activity)
        assertEquals(AiDocumentType.TYPE_CREATE_NEW_ID_PASSPORT.code, crop.getIntExtra("ei_ft", 0))
    }

    @Test
    fun aPdfImportedFromTheCameraOfTheRootFolderEndsOnTheHomeScreen() {
        val activity = startCamera()
        activity.panelView.findViewById<View>(R.id.bottom_option_import_layout).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        assertEquals("application/pdf", pick.intent.type)

        // An empty file is enough here, because only the screen that opens next is checked.
        val pdf = File(app.cacheDir, "in.pdf").apply { writeBytes(byteArrayOf()) }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(pdf)))

        val home = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        assertTrue("the home screen is told of the import", home.getBooleanExtra("rb_isfi", false))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun thePreviewOfTheTakenPagesDropsAnUncheckedPage() {
        val activity = startCamera()
        shoot(activity)
        shoot(activity)
        val kept = pages[0]

        activity.panelView.batchPreviewIV.performClick()
        val intent = nextStarted(activity)
        assertEquals(CacheAiDocumentPhotoPreviewActivity::class.java.name, intent.component!!.className)
        val preview = Robolectric.buildActivity(CacheAiDocumentPhotoPreviewActivity::class.java, intent).setup().get()
        assertEquals("2/2", preview.findViewById<TextView>(R.id.positionTextView).text.toString())

        preview.findViewById<View>(R.id.selectStateImageView).performClick()
        preview.onBackPressed()
        // toList copies the list, so the comparison is made against its contents at this point.
        assertEquals(listOf(kept), pages.toList())
    }

    @Test
    fun aRetakeFromTheCropShootsIntoTheRetakeFileAndReturnsToTheCrop() {
        val page = CacheFileHelper.createCacheDoc(CacheFileHelper.getInstance(app), document.FileKind.DOC)
        // The raw image's directory may not exist yet, so it is created before the file is
        // written.
        File(page.getRawImagePath(app)).apply { parentFile?.mkdirs(); writeBytes(byteArrayOf(1)) }
        val activity = startCamera(AiDocumentType.TYPE_RETAKE_CACHE_FROM_CROP) { putExtra("es_afrp", page.relativePath) }

        shoot(activity)
        waitFor("the camera returns") { activity.isFinishing }
        assertEquals(316, shadowOf(activity).resultCode)
        // the page's own 1-byte image is replaced by the photo, which decodes
        assertNotNull("the page's image is the new photo", android.graphics.BitmapFactory.decodeFile(page.getRawImagePath(app)))
        assertEquals("the document keeps its one page", 1, pages.size)
    }

    @Test
    fun theShutterSavesThePhotoAsAPageOfTheDocument() {
        val activity = startCamera()
        assertNotNull("the camera opens with the preview", activity.cameraHelper.camera)

        activity.panelView.findViewById<android.view.View>(pdf.scanner.scannerapp.free.pdfscanner.R.id.capture).performClick()

        val pages = { CacheFileHelper.getInstance(app).currentDocument!!.aiFileList }
        // Waits for exactly one page whose raw image file holds bytes.
        waitFor("the photo is written") { pages().size == 1 && File(pages()[0].getRawImagePath(app)).length() > 0 }
        waitFor("the capture ends") { !activity.cameraHelper.isCapturing && activity.thisLogic.pendingJobs.none { it.isActive } }
        val page = pages()[0]
        val raw = File(page.getRawImagePath(app))
        assertTrue(raw.exists())
        // A page's lastEditTime above zero shows that the save set its time.
        assertTrue("the page has its edit time", page.lastEditTime > 0)
        // the panel shows the page in its batch preview
        assertEquals("1", activity.panelView.findViewById<android.widget.TextView>(
            pdf.scanner.scannerapp.free.pdfscanner.R.id.camera_batch_preview_count).text.toString())
    }

    @Test
    fun backWithPagesTakenAsksBeforeLeavingAndLeavesOnConfirm() {
        val activity = startCamera()
        val page = CacheFileHelper.createCacheDoc(CacheFileHelper.getInstance(app), document.FileKind.DOC)
        File(page.getRawImagePath(app)).apply { parentFile?.mkdirs(); writeBytes(byteArrayOf(1)) }

        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()

        // single fails the test unless exactly one ConfirmDialog fragment is attached.
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<ConfirmDialog>().single()
        assertTrue("the screen stays while asking", !activity.isFinishing)
        dialog.listener!!.onConfirm()
        assertTrue(activity.isFinishing)
    }
}

/** Lets the main looper run until [done] holds, at most 10 s; the capture, crop and album tests share it. */
internal fun waitFor(what: String, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        assertTrue("timed out: $what", System.currentTimeMillis() < end)
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
