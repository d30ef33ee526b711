/*
 * Drives the real MainActivity under Robolectric and reaches the home list through the fragment
 * tagged TAB_FILE. The first test builds a folder holding another folder plus a one-page document
 * in the shared FileDataRepo, then checks the toast that refuses the move and the message in the
 * delete dialog. The second starts the screen with no documents, adds one later and reloads. It
 * then works the selection bar: select all, the count text, and two action buttons with the
 * dialogs they open. Dialogs show up after the triggering call returns, so the tests wait with
 * idleUntil.
 */
package app.melbeno.listview

import ai.file.model.AiFile
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.clicklisteners.SyncDeleteDialog
import app.data.FileDataRepo
import app.share.dialog.SharePdfBottomDialog
import app.melbeno.sync.HomeFragment
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import pdf.scanner.scannerapp.free.pdfscanner.MainActivity
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.drive.idleUntil
import pdf.scanner.scannerapp.free.pdfscanner.drive.newDocument

/** The file list's own texts: the move-refused toast and the delete confirmation. */
@RunWith(RobolectricTestRunner::class)
class HomeListMessagesTest {

    @Test
    fun folderMoveAndDocumentDeleteShowTheirOwnTexts() {
        val app = RuntimeEnvironment.getApplication()
        val repo = FileDataRepo.getInstance(app)
        val outer = runBlocking {
            repo.awaitInitialized()
            // Outer gets a child folder, Inner, which is what makes it unmovable below.
            repo.createFolder(app, "Outer", repo.rootFolder).also { repo.createFolder(app, "Inner", it) }
        }
        val page = AiFile().apply { dirPath = "capture"; fileName = "p1"; displayName = "page" }
        // A 2048-byte raw image is written at the page's raw path, creating its directory first,
        // so the document is built from a page that has an image.
        File(page.getRawImagePath(app)).apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(2048) { it.toByte() })
        val doc = runBlocking { repo.addFilesToFolder(app, repo.rootFolder, arrayListOf(page), "Doc") }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = activity.supportFragmentManager.findFragmentByTag("TAB_FILE") as HomeFragment

        // A folder holding a folder cannot be moved.
        home.openMoveMelbeNo(outer)
        assertEquals(app.getString(R.string.can_not_move_folder_has_ai_folder), ShadowToast.getTextOfLatestToast())

        home.deleteAiDocument(doc)
        // The test idles until SyncDeleteDialog is the latest dialog before reading its tvMessage.
        idleUntil { ShadowDialog.getLatestDialog() is SyncDeleteDialog }
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvMessage)
        assertEquals(app.getString(R.string.delete_this_file), message.text.toString())
    }

    @Test
    fun selectionStartedAfterAnEmptyStartShowsItsBarAndEachButtonDoesWhatItSays() {
        val app = RuntimeEnvironment.getApplication()
        // The library is empty when the home screen comes up; the first document comes later.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = activity.supportFragmentManager.findFragmentByTag("TAB_FILE") as HomeFragment
        newDocument("Doc")
        // The reload brings the later document into the list that the selection bar works on.
        home.reloadMelbeNo(activity, false)

        // Clicking viewSelected enters selection mode, and selectionIncludeBar must then be
        // visible.
        activity.findViewById<View>(R.id.viewSelected).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.selectionIncludeBar).visibility)
        activity.findViewById<View>(R.id.iconSelectAll).performClick()
        // one per document row (the library may keep documents an earlier test of this class made)
        val docs = FileDataRepo.getInstance(app).rootFolder.aiDocumentList.size
        // With every row selected, the count text must equal the number of documents in the root
        // folder.
        assertEquals("$docs selected", activity.findViewById<TextView>(R.id.tvResultCount).text.toString())

        // Clicks the button and returns its first child, the label, so one call both triggers the
        // action and reads its text.
        fun action(id: Int) = activity.findViewById<ViewGroup>(id).also { it.performClick() }.getChildAt(0) as TextView
        // Share opens the share sheet through the activity's share helper.
        assertEquals(app.getString(R.string.share), action(R.id.btnMerge).text.toString())
        idleUntil { ShadowDialog.getLatestDialog() is SharePdfBottomDialog }
        // The share sheet is dismissed so that the next wait sees the delete confirmation rather
        // than this dialog.
        ShadowDialog.getLatestDialog().dismiss()
        assertEquals(app.getString(R.string.core_home_delete), action(R.id.btnShare).text.toString())
        idleUntil { ShadowDialog.getLatestDialog() is SyncDeleteDialog }
    }
}
