/*
 * setUp grants the camera permission, adds one back camera with the default orientation, waits for
 * the repository and opens a fresh cache document; each test then starts CameraActivity. One test
 * taps the popup's two switch rows and checks that the grid and level views appear and that both
 * settings are stored. The other opens the popup by invoking a ViewEventHandler built on the
 * panel, with no click. Both find the popup through the application shadow's latestPopupWindow.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.capture

import android.Manifest
import android.content.Intent
import android.hardware.Camera
import android.os.Looper
import android.view.View
import app.cachefile.CacheFileHelper
import app.click.ViewEventHandler
import app.data.AppSettings
import app.data.FileDataRepo
import document.AiDocumentType
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import pdf.scanner.scannerapp.free.pdfscanner.R

/** The camera's settings popup (the "more" button): the grid and the spirit level switches. */
@RunWith(RobolectricTestRunner::class)
class CameraSettingsPopupTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // orientation is left at CameraInfo's default of 0.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        kotlinx.coroutines.runBlocking { FileDataRepo.getInstance(app).awaitInitialized() }
        CacheFileHelper.getInstance(app).clearCache(app)
        CacheFileHelper.getInstance(app).createDocument(app, FileDataRepo.getInstance(app).rootFolder, true)
    }

    @Test
    fun theGridAndTheLevelSwitchesShowTheirViewsAndAreStored() {
        val intent = Intent(app, CameraActivity::class.java).putExtra("ei_ft", AiDocumentType.TYPE_CREATE_NEW.code)
        val activity = Robolectric.buildActivity(CameraActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val panel = activity.panelView
        // The grid starts hidden because no preference has been stored yet in this test.
        assertEquals(View.GONE, panel.findViewById<View>(R.id.grid_view).visibility)

        panel.findViewById<View>(R.id.top_option_more).performClick()
        // The popup is found through the application shadow, as the most recent PopupWindow shown.
        val popup = shadowOf(app).latestPopupWindow.contentView
        popup.findViewById<View>(R.id.smGvRoot).performClick()
        popup.findViewById<View>(R.id.smSlRoot).performClick()

        assertEquals(View.VISIBLE, panel.findViewById<View>(R.id.grid_view).visibility)
        assertEquals(View.VISIBLE, panel.findViewById<View>(R.id.level_view).visibility)
        // Reads the preference file "m_ps" directly; the default of false makes a missing
        // "pb_isgv" key fail the check.
        assertEquals(true, app.getSharedPreferences("m_ps", 0).getBoolean("pb_isgv", false))
        assertEquals(true, AppSettings.getInstance(app).isSlEnabled())
    }

    @Test
    fun theMoreClickHandlerOpensTheSettingsPopup() {
        val intent = Intent(app, CameraActivity::class.java).putExtra("ei_ft", AiDocumentType.TYPE_CREATE_NEW.code)
        val activity = Robolectric.buildActivity(CameraActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val more = activity.panelView.findViewById<View>(R.id.top_option_more)

        // Calls the handler with the more view directly, with no performClick.
        ViewEventHandler(activity.panelView, 0).invoke(more)

        val popup = shadowOf(app).latestPopupWindow
        // The safe calls mean a missing popup fails the assertion (null is not true) instead of
        // throwing.
        assertEquals(true, popup?.isShowing)
        assertEquals(true, popup?.contentView?.findViewById<View>(R.id.smGvRoot) != null)
    }
}
