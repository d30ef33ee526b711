package pdf.scanner.scannerapp.free.pdfscanner.process.capture

import android.Manifest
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

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CameraActivityTest.JpegCamera::class])
class CameraActivityTest {

    /** Robolectric's camera, except that the picture it hands over is a real 400x300 JPEG. */
    @Implements(Camera::class)
    class JpegCamera : ShadowCamera() {
        @Implementation
        override fun takePicture(
            shutter: Camera.ShutterCallback?,
            raw: Camera.PictureCallback?,
            jpeg: Camera.PictureCallback?
        ) {
            val out = ByteArrayOutputStream()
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

    private fun startCamera(): CameraActivity {
        val intent = Intent(app, CameraActivity::class.java)
            .putExtra("ei_ft", AiDocumentType.TYPE_CREATE_NEW.code)
            .putExtra("el_pfi", FileDataRepo.getInstance(app).rootFolder.id)
        val activity = Robolectric.buildActivity(CameraActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // the preview surface comes up
        val holder = shadowOf(activity.cameraView.surfaceView).fakeSurfaceHolder
        holder.callbacks.forEach { it.surfaceChanged(holder, 0, 1080, 1440) }
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out: $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun theShutterSavesThePhotoAsAPageOfTheDocument() {
        val activity = startCamera()
        assertNotNull("the camera opens with the preview", activity.cameraHelper.camera)

        activity.panelView.findViewById<android.view.View>(pdf.scanner.scannerapp.free.pdfscanner.R.id.capture).performClick()

        val pages = { CacheFileHelper.getInstance(app).currentDocument!!.aiFileList }
        waitFor("the photo is written") { pages().size == 1 && File(pages()[0].getRawImagePath(app)).length() > 0 }
        waitFor("the capture ends") { !activity.cameraHelper.isCapturing && activity.thisLogic.pendingJobs.none { it.isActive } }
        val page = pages()[0]
        val raw = File(page.getRawImagePath(app))
        assertTrue(raw.exists())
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

        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<ConfirmDialog>().single()
        assertTrue("the screen stays while asking", !activity.isFinishing)
        dialog.listener!!.onConfirm()
        assertTrue(activity.isFinishing)
    }
}
