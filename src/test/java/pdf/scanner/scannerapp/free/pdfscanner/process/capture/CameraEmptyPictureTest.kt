/*
 * Sets up the same camera session as the other camera tests: CAMERA permission, one back camera at
 * 90 degrees and a fresh cache document. It then starts CameraActivity with the stock
 * ShadowCamera, fakes the preview surface and presses the shutter once. After one looper idle it
 * checks that the shot left exactly one page with no raw image file, and that the camera helper is
 * not capturing, still holds its camera and is previewing again.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.capture

import android.Manifest
import android.content.Intent
import android.hardware.Camera
import android.os.Looper
import app.cachefile.CacheFileHelper
import app.data.FileDataRepo
import document.AiDocumentType
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import java.io.File

/** Robolectric's own camera hands over an empty picture: the shot is given up and the preview goes on. */
@RunWith(RobolectricTestRunner::class)
class CameraEmptyPictureTest {

    @Test
    fun anEmptyPictureSavesNothingAndTheCameraIsReadyAgain() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
        kotlinx.coroutines.runBlocking { FileDataRepo.getInstance(app).awaitInitialized() }
        CacheFileHelper.getInstance(app).clearCache(app)
        CacheFileHelper.getInstance(app).createDocument(app, FileDataRepo.getInstance(app).rootFolder, true)
        val intent = Intent(app, CameraActivity::class.java).putExtra("ei_ft", AiDocumentType.TYPE_CREATE_NEW.code)
        val activity = Robolectric.buildActivity(CameraActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val holder = shadowOf(activity.cameraView.surfaceView).fakeSurfaceHolder
        holder.callbacks.forEach { it.surfaceChanged(holder, 0, 1080, 1440) }
        shadowOf(Looper.getMainLooper()).idle()

        activity.panelView.findViewById<android.view.View>(pdf.scanner.scannerapp.free.pdfscanner.R.id.capture).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // single fails the test unless the shutter left exactly one page entry in the document.
        val page = CacheFileHelper.getInstance(app).currentDocument!!.aiFileList.single()
        assertFalse("no picture is written", File(page.getRawImagePath(app)).exists())
        assertFalse(activity.cameraHelper.isCapturing)
        assertNotNull("the camera stays open", activity.cameraHelper.camera)
        // isPreviewing is read from the shadow of the helper's camera.
        assertTrue("the preview runs again", shadowOf(activity.cameraHelper.camera).isPreviewing)
    }
}
