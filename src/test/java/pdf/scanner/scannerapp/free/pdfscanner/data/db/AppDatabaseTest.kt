/*
 * Round-trips a folder, a document and a page through the Room AppDatabase and checks that their
 * fields, including page size, orientation, shared tag and crop points, come back as stored. setUp
 * opens a file-backed database named data_db_test with queries allowed on the main thread, so the
 * DAOs can be called straight from the test, and tearDown closes it.
 */
package pdf.scanner.scannerapp.free.pdfscanner.data.db

import ai.file.model.AiDocument
import ai.file.model.AiFile
import ai.file.model.MelbeNo
import androidx.room.Room
import app.editdata.CropData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pagesetup.AppConstants
import pagesetup.PageOrientation

@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {
    private lateinit var db: AppDatabase

    @Before
    fun setUp() {
        // allowMainThreadQueries is needed because Room refuses queries on the main thread, which
        // is the thread the test runs on.
        db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java, "data_db_test")
            .allowMainThreadQueries().build()
    }

    @After
    fun tearDown() {
        db.close()
    }

    @Test
    fun foldersDocumentsAndPagesRoundTrip() {
        val folderId = db.getFolderDao().insertFolder(MelbeNo(dirPath = "pdf_file/root_f", fileName = "1", displayName = "Bills", folderUuid = "f-uuid"))
        val doc = AiDocument(dirPath = "pdf_file/root_f/1", fileName = "2", displayName = "March", pdfPageSizeType = AppConstants.A5,
            pdfPageOrientationType = PageOrientation.LANDSCAPE, docUuid = "d-uuid", sharedTag = "1")
        // The insert returns the new row id, which is assigned back so that the later update and
        // delete address this row.
        doc.docId = db.getDocDao().insert(doc)
        val page = AiFile(dirPath = "pdf_file/root_f/1/2", fileName = "3", pageOrder = 4, note = "hello",
            cropData = CropData(arrayListOf(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f), null))
        page.fileId = db.getFileDao().insert(page)

        // single() also asserts that there is exactly one folder, so leftover rows would fail
        // here.
        val folder = db.getFolderDao().getAllFolders().single()
        assertEquals(folderId, folder.folderId)
        assertEquals("Bills", folder.displayName)
        assertEquals("f-uuid", folder.folderUuid)
        assertNull(folder.pinnedTime)

        val loaded = db.getDocDao().getAll().single()
        assertEquals(AppConstants.A5, loaded.pdfPageSizeType)
        assertEquals(PageOrientation.LANDSCAPE, loaded.pdfPageOrientationType)
        // isShared is true for the stored sharedTag "1".
        assertTrue(loaded.isShared())
        assertEquals("d-uuid", loaded.docUuid)

        val loadedPage = db.getFileDao().getAll().single()
        assertEquals(4, loadedPage.pageOrder)
        assertEquals("hello", loadedPage.note)
        // The crop point list of eight floats must keep its size through storage.
        assertEquals(8, loadedPage.cropData?.autoCropPointList?.size)

        loaded.displayName = "April"
        db.getDocDao().update(loaded)
        assertEquals("April", db.getDocDao().getAll().single().displayName)
        db.getDocDao().delete(loaded)
        assertTrue(db.getDocDao().getAll().isEmpty())
        // deleteFolders takes a list; after it no folder is left.
        db.getFolderDao().deleteFolders(arrayListOf(folder))
        assertTrue(db.getFolderDao().getAllFolders().isEmpty())
    }
}
