/*
 * Runs Robolectric tests of the document browsing screens: the folder screen, the page grid, the
 * page viewer, search, and the folder's more menu, selection bar and delete. setUp builds a reset
 * repository through the shared freshRepo(app) helper. Folders are made with importFile from a
 * name and a parent folder, and documents with addFilesToFolder from test pages. idle() drains the
 * main looper once. Where the work ends later, waitUntil repeats idle until its condition holds.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.file

import app.data.testPage
import app.data.freshRepo
import app.data.waitUntil
import ai.file.model.MelbeNo
import android.provider.MediaStore
import android.view.View
import app.sync12.NewNameInputDialog
import app.sync12.SortOptionsDialog
import app.clicklisteners.SyncDeleteDialog
import org.robolectric.shadows.ShadowDialog
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.album.SelectPhotoFromAlbumActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.capture.CameraActivity
import ai.file.model.AiDocument
import ai.file.model.AiFile
import android.app.Application
import android.content.Intent
import android.os.Looper
import app.data.FileDataRepo
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pdf.scanner.scannerapp.free.pdfscanner.data.db.AppDatabase
import pdf.scanner.scannerapp.free.pdfscanner.process.function.search.FileSearchActivity
import java.io.File

/** The document screens opened on a library the test builds itself. */
@RunWith(RobolectricTestRunner::class)
class DocumentScreensTest {
    private lateinit var app: Application
    private lateinit var repo: FileDataRepo

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        repo = freshRepo(app)
    }

    @Test
    fun openFolderListsItsFolderAndDocuments() {
        // Called with a name and a parent, importFile returns the new folder used by the rest of
        // the test.
        val folder = runBlocking { repo.importFile(app, "Bills", repo.rootFolder) }
        runBlocking {
            // Adds the subfolder "Old bills" inside the new folder.
            repo.importFile(app, "Old bills", folder)
            repo.addFilesToFolder(app, folder, arrayListOf(testPage(app, "a")), "March")
            repo.addFilesToFolder(app, folder, arrayListOf(testPage(app, "b")), "April")
        }
        val intent = Intent(app, MelbeNoActivity::class.java).putExtra("e_fi", folder.folderId)
        val activity = Robolectric.buildActivity(MelbeNoActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.isFinishing)
        // One subfolder plus two documents gives three items.
        assertEquals(3, activity.adapter.itemCount)
    }

    @Test
    fun pageGridShowsEveryPageAndTheAddButton() {
        val doc = document("Receipt", 3)
        val intent = Intent(app, AiDocumentActivity::class.java).putExtra("el_adi", doc.docId)
        val activity = Robolectric.buildActivity(AiDocumentActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.isFinishing)
        // Three pages plus one add-page cell gives four items.
        assertEquals(4, activity.adapter.itemCount)
    }

    @Test
    fun pageViewerOpensOnTheChosenPage() {
        val doc = document("Contract", 2)
        // "ei_afp" set to 1 asks the viewer for the second page, counting from zero.
        val intent = Intent(app, AiFileListActivity::class.java).putExtra("el_adi", doc.docId).putExtra("ei_afp", 1)
        val activity = Robolectric.buildActivity(AiFileListActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.isFinishing)
        assertEquals(2, activity.picVP.adapter?.itemCount)
        assertEquals(1, activity.picVP.currentItem)
    }

    @Test
    fun searchFindsADocumentByName() {
        document("Invoice 12", 1)
        document("Letter", 1)
        val activity = Robolectric.buildActivity(FileSearchActivity::class.java).setup().get()
        // A lower-case query must still match "Invoice 12", and "Letter" must not appear.
        activity.searchTextET.setText("invoice")
        activity.performSearch()
        shadowOf(Looper.getMainLooper()).idle()
        val titles = activity.listAdapter.items.map { it.document?.displayName }
        assertEquals(listOf("Invoice 12"), titles)
    }

    @Test
    fun folderMoreMenuCreatesAFolderSortsAndSelects() {
        val folder = runBlocking { repo.importFile(app, "Bills", repo.rootFolder) }
        runBlocking { repo.addFilesToFolder(app, folder, arrayListOf(testPage(app, "a")), "March") }
        val activity = openFolder(folder)
        // Opens the more popup through v_normal_cancel_view on each call, then finds the item in
        // the latest popup window.
        fun menuItem(id: Int): View {
            activity.findViewById<View>(R.id.v_normal_cancel_view).performClick()
            return shadowOf(app).latestPopupWindow.contentView.findViewById(id)
        }
        // The entry under tv_change_password is the one that opens the new-name input here.
        val create = menuItem(R.id.tv_change_password)
        assertEquals(View.VISIBLE, create.visibility)
        create.performClick()
        idle()
        val input = activity.supportFragmentManager.fragments.filterIsInstance<NewNameInputDialog>().single()
        input.nameInput!!.setText("Receipts")
        input.requireView().findViewById<View>(R.id.confirm).performClick()
        // Each check drains the looper first, and waits until the folder's melbeNoList holds the
        // new folder.
        waitUntil { idle(); folder.melbeNoList.any { it.displayName == "Receipts" } }

        menuItem(R.id.tv_set_top).performClick()
        // tv_set_top opens the sort options dialog.
        assertTrue(ShadowDialog.getLatestDialog() is SortOptionsDialog)

        menuItem(R.id.tv_set_lock).performClick()
        // tv_set_lock must make toolbar_ly visible.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.toolbar_ly).visibility)
    }

    @Test
    fun openFolderStartsANewScanOrAPhotoImportIntoIt() {
        val folder = runBlocking { repo.importFile(app, "Bills", repo.rootFolder) }
        runBlocking { repo.addFilesToFolder(app, folder, arrayListOf(testPage(app, "a")), "March") }
        val activity = openFolder(folder)
        // iv_more starts the camera, and iv_export starts the album import; both carry the folder
        // id under "el_pfi".
        activity.findViewById<View>(R.id.iv_more).performClick()
        val scan = shadowOf(activity).nextStartedActivity
        assertEquals(CameraActivity::class.java.name, scan.component?.className)
        assertEquals(folder.folderId, scan.getLongExtra("el_pfi", -1))
        activity.findViewById<View>(R.id.iv_export).performClick()
        val import = shadowOf(activity).nextStartedActivity
        assertEquals(SelectPhotoFromAlbumActivity::class.java.name, import.component?.className)
        assertEquals(folder.folderId, import.getLongExtra("el_pfi", -1))
    }

    @Test
    fun selectionBarSavesTheSelectedDocumentsToTheGallery() {
        val folder = runBlocking { repo.importFile(app, "Bills", repo.rootFolder) }
        runBlocking {
            repo.addFilesToFolder(app, folder, arrayListOf(testPage(app, "a"), testPage(app, "b")), "March")
            repo.addFilesToFolder(app, folder, arrayListOf(testPage(app, "c")), "April")
        }
        val activity = openFolder(folder)
        // Enters selection directly, then select-all checks every document.
        activity.onEnterSelection()
        activity.findViewById<View>(R.id.cb_select_all_1).performClick()
        activity.findViewById<View>(R.id.more_ll1).performClick()
        // The entry under optionMergeDocumentTemplates is the one that saves to the gallery.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.optionMergeDocumentTemplates).performClick()
        val inserts = shadowOf(app.contentResolver).insertStatements
        // Two pages in March plus one in April give three inserts.
        waitUntil { idle(); inserts.size == 3 }
        assertTrue(inserts.all { it.uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI })
    }

    @Test
    fun deleteWithoutTheCloudRemovesTheDocumentsLocally() {
        val folder = runBlocking { repo.importFile(app, "Bills", repo.rootFolder) }
        val doc = runBlocking { repo.addFilesToFolder(app, folder, arrayListOf(testPage(app, "a")), "March") }
        val activity = openFolder(folder)
        activity.onEnterSelection()
        activity.findViewById<View>(R.id.cb_select_all_1).performClick()
        activity.findViewById<View>(R.id.delete_ll1).performClick()
        // The delete sheet may appear only after later work, so it is polled for.
        waitUntil { idle(); ShadowDialog.getLatestDialog() is SyncDeleteDialog }
        // Never backed up (no account): the sheet is the plain delete confirm.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnOk).performClick()
        // Removal must empty the folder's list, delete the document's files and clear the
        // database.
        waitUntil { idle(); folder.aiDocumentList.isEmpty() }
        assertFalse(File(doc.getFullPath(app)).exists())
        assertTrue(AppDatabase.getInstance(app).getDocDao().getAll().isEmpty())
    }

    private fun openFolder(folder: MelbeNo): MelbeNoActivity {
        val intent = Intent(app, MelbeNoActivity::class.java).putExtra("e_fi", folder.folderId)
        // Drains the looper once after setup so the folder's content is loaded.
        return Robolectric.buildActivity(MelbeNoActivity::class.java, intent).setup().get().also { idle() }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun document(name: String, pages: Int): AiDocument = runBlocking {
        val files = ArrayList<AiFile>()
        repeat(pages) { files.add(testPage(app, "$name-$it")) }
        // Checking the page count here makes a faulty document fail at creation rather than later
        // in a test.
        repo.addFilesToFolder(app, repo.rootFolder, files, name).also { doc ->
            assertTrue(doc.aiFileList.size == pages)
        }
    }
}
