/*
 * Runs the album picker screen under Robolectric against a fake MediaStore content provider that
 * always serves one JPEG in "Camera", plus any extra photos the test asks for. Each test calls
 * openAlbum, which writes the photos, registers the provider, grants permissions, waits for the
 * file repository, starts the activity and waits until the grid holds every photo. The tests then
 * click through selection, album switching, the two previews and import. They check the shared
 * AlbumCache selection, the activities that get started, and the pages of CacheFileHelper's
 * current document. The @Before step clears AlbumCache.instance and morePhotos, so no selection or
 * photo list carries over from an earlier test.
 */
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
import app.ui.motion.StyledTypefaceSpan
import app.data.FileDataRepo
import document.AiDocumentType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import pdf.scanner.scannerapp.free.pdfscanner.process.album.detail.AlbumPhotoPreviewActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.album.detail.SelectedPhotoPreviewActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.crop.CropActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.capture.waitFor
import java.io.File
import java.io.FileOutputStream

@RunWith(RobolectricTestRunner::class)
class SelectPhotoFromAlbumActivityTest {

    /**
     * Robolectric creates the provider from its class alone, so this shared state is the only way
     * the provider can reach the photos a test made.
     */
    companion object {
        /**
         * Set by openAlbum before the provider is registered; a query made before that throws
         * UninitializedPropertyAccessException.
         */
        lateinit var photoPath: String
        /** More photos of the device (path, album), after the one at [photoPath]. */
        var morePhotos: List<Pair<String, String>> = emptyList()
    }

    /** The device's MediaStore with one JPEG. */
    class OnePhotoMediaStore : ContentProvider() {
        override fun onCreate() = true
        /**
         * Ignores the uri, selection, arguments and sort order and returns the same rows every
         * time. The projection must have exactly five columns, filled by position as id, path,
         * file name, album and size, because MatrixCursor rejects a row of any other length.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor =
            MatrixCursor(projection).apply {
                // The default photo has id 7 and album "Camera", and its size is read from the
                // file on disk.
                addRow(arrayOf<Any?>(7L, photoPath, "page.jpg", "Camera", File(photoPath).length()))
                // Extra photos get ids 8, 9 and so on, so every id is unique; with two extras the
                // rows have ids 7, 8 and 9.
                morePhotos.forEachIndexed { i, (path, album) -> addRow(arrayOf<Any?>(8L + i, path, File(path).name, album, File(path).length())) }
            }
        /**
         * The provider is read-only: it inserts nothing and reports zero rows deleted or updated.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    /**
     * A getter, so each use reads the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @org.junit.Before
    fun resetSelection() {
        // Drops any selection an earlier test left in the AlbumCache singleton.
        AlbumCache.instance = null
        morePhotos = emptyList()
    }

    /**
     * Writes a 300x400 JPEG at quality 90 under app.cacheDir with the given name and returns its
     * absolute path; a second call with the same name overwrites the file.
     */
    private fun photo(name: String) = File(app.cacheDir, name).apply {
        FileOutputStream(this).use { Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }.absolutePath

    /** The album screen over the device's photos: one in "Camera" and [more]. */
    private fun openAlbum(
        more: List<Pair<String, String>>,
        vararg granted: String = arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
    ): SelectPhotoFromAlbumActivity {
        // The default photo is written on every open, so the size the provider reports comes from
        // a real file.
        photoPath = photo("page.jpg")
        morePhotos = more
        Robolectric.setupContentProvider(OnePhotoMediaStore::class.java, "media")
        // By default both full and user-selected media access are granted; passing only
        // READ_MEDIA_VISUAL_USER_SELECTED gives the limited-access case.
        shadowOf(app).grantPermissions(*granted)
        // The root folder's id is read just below, so the repository has to finish initializing
        // first.
        kotlinx.coroutines.runBlocking { FileDataRepo.getInstance(app).awaitInitialized() }
        val intent = Intent(app, SelectPhotoFromAlbumActivity::class.java)
            .putExtra("ei_ft", AiDocumentType.TYPE_CREATE_NEW.code)
            .putExtra("el_pfi", FileDataRepo.getInstance(app).rootFolder.id)
        val activity = Robolectric.buildActivity(SelectPhotoFromAlbumActivity::class.java, intent).setup().get()
        // Photos load asynchronously, so this waits for the adapter count to reach 1 + more.size;
        // with one extra photo that is 2.
        waitFor("the photos load") { activity.photoAdapter?.itemCount == 1 + more.size }
        // Without a measure and layout, the RecyclerView binds no holders and
        // findViewHolderForAdapterPosition returns null.
        activity.photoRCV.measure(1080, 1920); activity.photoRCV.layout(0, 0, 1080, 1920)
        return activity
    }

    /**
     * Clears the view's tag_throttle_last_click tag so that repeated clicks on one view, such as
     * select-all twice, are each handled. It then idles the main looper so the work the click
     * posted runs before the test checks anything.
     */
    private fun click(view: android.view.View) {
        view.setTag(R.id.tag_throttle_last_click, null)
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun withSomePhotosOnlyTheHintMarksItsLinkWhichAsksForAllPhotos() {
        val activity = openAlbum(emptyList(), Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
        val hint = activity.findViewById<android.view.View>(R.id.permission_hint_view)
        assertEquals(android.view.View.VISIBLE, hint.visibility)
        val text = activity.findViewById<android.widget.TextView>(R.id.permission_tv).text as android.text.Spanned
        val span = text.getSpans(0, text.length, StyledTypefaceSpan::class.java).single()
        // Takes the text between <b> and </b> of the raw string resource; if the resource has no
        // such tags, substringAfter and substringBefore return the whole string.
        val marked = app.getString(R.string.clix_limit_player_rv).substringAfter("<b>").substringBefore("</b>")
        assertEquals(marked, text.substring(text.getSpanStart(span), text.getSpanEnd(span)))

        click(hint)
        // Reads the most recent permission request the shadow recorded for this activity.
        assertTrue(Manifest.permission.READ_MEDIA_IMAGES in shadowOf(activity).lastRequestedPermission.requestedPermissions)
    }

    @Test
    fun selectAllPicksEveryPhotoAndAgainDropsThem() {
        val activity = openAlbum(listOf(photo("b.jpg") to "Camera"))
        click(activity.findViewById(R.id.iv_select_all))
        assertEquals(2, AlbumCache.getInstance().selectedPhotos.size)
        assertEquals("2", activity.findViewById<android.widget.TextView>(R.id.bottom_selected_count_text_view).text.toString())
        click(activity.findViewById(R.id.iv_select_all))
        assertEquals(0, AlbumCache.getInstance().selectedPhotos.size)
    }

    @Test
    fun theAlbumListSwitchesTheGridToTheChosenAlbum() {
        val download = photo("d.jpg")
        val activity = openAlbum(listOf(download to "Download"))
        click(activity.findViewById(R.id.storage_manage_view))
        // The popup window is created by the storage_manage_view click; its list has to be laid
        // out before it has row holders.
        val list = activity.albumPopupWindow!!.contentView.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.select_local_album_rv)
        list.measure(1080, 1920); list.layout(0, 0, 1080, 1920)
        // single fails the test unless exactly one row is named "Download".
        val row = (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
            .single { it.findViewById<android.widget.TextView>(R.id.album_name_text_view).text == "Download" }
        click(row)

        assertEquals("Download", activity.albumNameTV.text.toString())
        assertEquals(listOf(download), activity.photoAdapter!!.photos.map { it.path })
        assertNull("the list closes", activity.albumPopupWindow)
    }

    @Test
    fun aPhotoSelectedFullScreenIsCarriedOnToTheCrop() {
        val activity = openAlbum(emptyList())
        click(activity.photoRCV.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.photo_thumbnail_container))
        val open = shadowOf(activity).nextStartedActivityForResult
        assertEquals(AlbumPhotoPreviewActivity::class.java.name, open.intent.component!!.className)
        // The same start is also queued in the plain list; draining it here means the later
        // nextStartedActivity returns the crop start and not this one.
        shadowOf(activity).nextStartedActivity // the same start, in the plain list

        val preview = Robolectric.buildActivity(AlbumPhotoPreviewActivity::class.java, open.intent).setup().get()
        click(preview.findViewById(R.id.selectState))
        click(preview.findViewById(R.id.tvFinish))
        assertTrue(preview.isFinishing)
        // Passes the preview's result code back to the album screen with no data intent.
        shadowOf(activity).receiveResult(open.intent, shadowOf(preview).resultCode, null)

        var crop: Intent? = null
        // crop ?: keeps the first non-null start, so a later poll returning null does not lose it.
        waitFor("the crop opens") { crop = crop ?: shadowOf(activity).nextStartedActivity; crop != null }
        assertEquals(CropActivity::class.java.name, crop!!.component!!.className)
        // The photo picked in the preview is the document's only page.
        assertEquals(listOf(photoPath), CacheFileHelper.getInstance(app).currentDocument!!.aiFileList.map { it.processingPicPath })
    }

    @Test
    fun thePreviewOfTheSelectedPhotosUnselectsOne() {
        val activity = openAlbum(listOf(photo("b.jpg") to "Camera"))
        click(activity.findViewById(R.id.iv_select_all))
        click(activity.findViewById(R.id.view_import_pbbv))
        val open = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SelectedPhotoPreviewActivity::class.java.name, open.intent.component!!.className)

        val preview = Robolectric.buildActivity(SelectedPhotoPreviewActivity::class.java, open.intent).setup().get()
        click(preview.findViewById(R.id.selectState))
        // Leaving by back is what sets the result code handed over on the next line.
        preview.onBackPressed()
        shadowOf(activity).receiveResult(open.intent, shadowOf(preview).resultCode, null)
        // Counts the selected flag and not the list size, since an unchecked photo can stay in
        // selectedPhotos with selected set to false.
        assertEquals(1, AlbumCache.getInstance().selectedPhotos.count { it.selected })
        assertEquals("1", activity.findViewById<android.widget.TextView>(R.id.bottom_selected_count_text_view).text.toString())
    }

    @Test
    fun aPickedPhotoBecomesAPageAndOpensTheCrop() {
        val activity = openAlbum(emptyList())
        activity.photoRCV.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.touch_area).performClick()
        assertEquals(1, AlbumCache.getInstance().selectedPhotos.size)

        activity.findViewById<android.view.View>(R.id.import_button).performClick()

        var started: Intent? = null
        // Import works in the background, so this polls until a start shows up and keeps the first
        // one.
        waitFor("the crop opens") { started = started ?: shadowOf(activity).nextStartedActivity; started != null }
        assertEquals(CropActivity::class.java.name, started!!.component!!.className)
        val pages = CacheFileHelper.getInstance(app).currentDocument!!.aiFileList
        assertEquals(listOf(photoPath), pages.map { it.processingPicPath })
    }
}
