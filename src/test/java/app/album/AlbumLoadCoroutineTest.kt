/*
 * Feeds the photo loader a fake media provider holding three images and checks the photo list and
 * the albums it writes into the shared album cache. The first album is the all-photos one, holding
 * every photo with the first as its cover. The rest are counted per bucket name.
 */
package app.album

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.album.AlbumCache

@RunWith(RobolectricTestRunner::class)
class AlbumLoadCoroutineTest {

    /** The device's MediaStore, holding three images in two buckets, one of them an empty file. */
    class FakeMediaStore : ContentProvider() {
        override fun onCreate() = true
        /**
         * Selection, arguments and sort order are ignored, so rows come back in the listed order
         * 3, 2, 1. MatrixCursor needs each row to match the projection's column count, so the
         * loader's projection must have five columns in the row's order.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor {
            val c = MatrixCursor(projection)
            c.addRow(arrayOf<Any?>(3L, "/sdcard/DCIM/c.jpg", "c.jpg", "Camera", 300L))
            // This row has size 0 and no bucket name, which covers both the empty-file case and
            // the unnamed bucket.
            c.addRow(arrayOf<Any?>(2L, "/sdcard/Pictures/b.png", "b.png", null, 0L))
            c.addRow(arrayOf<Any?>(1L, "/sdcard/DCIM/a.jpg", "a.jpg", "Camera", 100L))
            return c
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun photosAreGroupedIntoAlbumsAfterTheAllPhotosAlbum() = runBlocking {
        Robolectric.setupContentProvider(FakeMediaStore::class.java, "media")
        val context = RuntimeEnvironment.getApplication()
        val cache = AlbumCache.holder.getInstance()
        AlbumLoadCoroutine(context, cache).loadAllPhoto()

        // The photo list keeps the cursor's order.
        assertEquals(listOf(3L, 2L, 1L), cache.photos!!.map { it.id })
        // the empty file keeps no path and the unnamed bucket is called "Album"
        assertEquals("", cache.photos!![1].path)
        val albums = cache.albums!!
        assertEquals(context.getString(R.string.all_photos), albums[0].name)
        assertEquals(3, albums[0].count)
        // The cover is c.jpg, the first row the provider returns.
        assertEquals("/sdcard/DCIM/c.jpg", albums[0].coverPath)
        // Camera holds c.jpg and a.jpg, b.png falls into Album, and drop(1) skips the all-photos
        // entry.
        assertEquals(mapOf("Camera" to 2, "Album" to 1), albums.drop(1).associate { it.name to it.count })
    }
}
