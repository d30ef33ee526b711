package pdf.scanner.scannerapp.free.pdfscanner.process.album

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import app.cachefile.CacheFileHelper
import app.data.FileDataRepo
import document.AiDocumentType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.crop.CropActivity
import java.io.File
import java.io.FileOutputStream

@RunWith(RobolectricTestRunner::class)
class SelectPhotoFromAlbumActivityTest {

    companion object {
        lateinit var photoPath: String
    }

    /** The device's MediaStore with one JPEG. */
    class OnePhotoMediaStore : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor =
            MatrixCursor(projection).apply { addRow(arrayOf<Any?>(7L, photoPath, "page.jpg", "Camera", File(photoPath).length())) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    private val app get() = RuntimeEnvironment.getApplication()

    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out: $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun aPickedPhotoBecomesAPageAndOpensTheCrop() {
        val file = File(app.cacheDir, "page.jpg")
        FileOutputStream(file).use { Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        photoPath = file.absolutePath
        Robolectric.setupContentProvider(OnePhotoMediaStore::class.java, "media")
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)

        kotlinx.coroutines.runBlocking { FileDataRepo.getInstance(app).awaitInitialized() }
        val intent = Intent(app, SelectPhotoFromAlbumActivity::class.java)
            .putExtra("ei_ft", AiDocumentType.TYPE_CREATE_NEW.code)
            .putExtra("el_pfi", FileDataRepo.getInstance(app).rootFolder.id)
        val activity = Robolectric.buildActivity(SelectPhotoFromAlbumActivity::class.java, intent).setup().get()
        waitFor("the photos load") { activity.photoAdapter?.itemCount == 1 }

        val grid = activity.photoRCV
        grid.measure(1080, 1920); grid.layout(0, 0, 1080, 1920)
        grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.touch_area).performClick()
        assertEquals(1, AlbumCache.getInstance().selectedPhotos.size)

        activity.findViewById<android.view.View>(R.id.import_button).performClick()

        var started: Intent? = null
        waitFor("the crop opens") { started = started ?: shadowOf(activity).nextStartedActivity; started != null }
        assertEquals(CropActivity::class.java.name, started!!.component!!.className)
        val pages = CacheFileHelper.getInstance(app).currentDocument!!.aiFileList
        assertEquals(listOf(photoPath), pages.map { it.processingPicPath })
    }
}
