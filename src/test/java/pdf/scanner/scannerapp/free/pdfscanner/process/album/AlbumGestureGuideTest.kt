/*
 * Checks that the album's gesture guide shows on the first opening only. The test feeds six JPEG
 * photos through SelectPhotoFromAlbumActivityTest's OnePhotoMediaStore provider, grants the image
 * permissions and waits for the repository to initialize. It then opens the album twice: the first
 * instance must hold a GestureGuideDialog fragment and the second must not. This shows the flag
 * written by the first guide is the one the second opening reads.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.album

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import app.data.FileDataRepo
import document.AiDocumentType
import guide.GestureGuideDialog
import java.io.File
import java.io.FileOutputStream
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pdf.scanner.scannerapp.free.pdfscanner.process.capture.waitFor

/** The album's gesture guide shows once: the flag the guide sets is the one the album reads. */
@RunWith(RobolectricTestRunner::class)
class AlbumGestureGuideTest {
    /**
     * This is a getter, so each use asks Robolectric for the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * A small real JPEG, 30×40 at quality 90, is written to the cache so the album has a decodable
     * photo, and its path is returned.
     */
    private fun photo(name: String) = File(app.cacheDir, name).apply {
        FileOutputStream(this).use { Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }.absolutePath

    private fun openAlbum(): SelectPhotoFromAlbumActivity {
        // The static AlbumCache instance is cleared so the second opening does not start from the
        // first album's cache.
        AlbumCache.instance = null
        val intent = Intent(app, SelectPhotoFromAlbumActivity::class.java)
            .putExtra("ei_ft", AiDocumentType.TYPE_CREATE_NEW.code)
            .putExtra("el_pfi", FileDataRepo.getInstance(app).rootFolder.id)
        val activity = Robolectric.buildActivity(SelectPhotoFromAlbumActivity::class.java, intent).setup().get()
        // Six is p0 plus the five more photos set in the test. Waiting for that count puts the
        // guide check after loading.
        waitFor("the photos load") { activity.photoAdapter?.itemCount == 6 }
        return activity
    }

    /**
     * The guide counts as shown when any of the activity's fragments is a GestureGuideDialog.
     */
    private fun guideShown(activity: SelectPhotoFromAlbumActivity) =
        activity.supportFragmentManager.fragments.any { it is GestureGuideDialog }

    @Test
    fun theGuideShowsOnTheFirstAlbumOnly() {
        SelectPhotoFromAlbumActivityTest.photoPath = photo("p0.jpg")
        SelectPhotoFromAlbumActivityTest.morePhotos = (1..5).map { photo("p$it.jpg") to "Camera" }
        // MediaStore uses the authority media, so the album's queries reach this provider.
        Robolectric.setupContentProvider(SelectPhotoFromAlbumActivityTest.OnePhotoMediaStore::class.java, "media")
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE)
        // The repository must finish initializing before openAlbum reads the root folder id.
        kotlinx.coroutines.runBlocking { FileDataRepo.getInstance(app).awaitInitialized() }

        val first = openAlbum()
        assertTrue(guideShown(first))
        // The first album is finished before the second one opens, as leaving the screen would do.
        first.finish()
        assertFalse(guideShown(openAlbum()))
    }
}
