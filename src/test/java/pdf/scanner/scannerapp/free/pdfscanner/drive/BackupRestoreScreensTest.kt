package pdf.scanner.scannerapp.free.pdfscanner.drive

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.data.FileDataRepo
import app.sync.SyncManager
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pdf.scanner.scannerapp.free.pdfscanner.R

/** Backup and restore end to end: a document backed up from the backup page, deleted here, restored from the restore page. */
@RunWith(RobolectricTestRunner::class)
class BackupRestoreScreensTest {
    @get:Rule
    val drive = DriveServerRule()

    @Test
    fun documentIsBackedUpDeletedAndRestoredFromTheScreens() {
        val app = RuntimeEnvironment.getApplication()
        signInFromSyncHome()
        val repo = FileDataRepo.getInstance(app)
        val doc = newDocument("Backup me")
        val bytes = File(doc.aiFileList[0].getRawImagePath(app)).length()

        val backup = Robolectric.buildActivity(SyncBackupActivity::class.java).setup().get()
        backup.findViewById<View>(R.id.action_back_up).performClick()
        idleUntil { "doc_${doc.docUuid}.json" in driveFileNames(drive.dir) }

        // Deleted here only (what the document screen records first), then backed up again.
        runBlocking { SyncManager.processEntries(app, listOf(doc)); repo.deleteDocuments(app, repo.rootFolder, listOf(doc), true) }
        backup.findViewById<View>(R.id.action_back_up).performClick()
        val restore = Robolectric.buildActivity(SyncRestoreActivity::class.java).setup().get()
        val list = restore.findViewById<RecyclerView>(R.id.rv_restore_list)
        // The restorable row of the document (below the header) with its restore button.
        idleUntil { list.childCount > 1 && list.getChildAt(1).findViewById<View>(R.id.cover).visibility == View.VISIBLE }
        list.getChildAt(1).findViewById<View>(R.id.cover).performClick()
        // Done once the row shows on the restored tab: the engine records it after writing the pages and reloading
        // the library (reloading it here as well would race the engine's reload).
        restore.findViewById<View>(R.id.ll_tab_restored).performClick()
        val restored = restore.supportFragmentManager.findFragmentByTag("RESTORED")!!.requireView()
        idleUntil { restored.findViewById<RecyclerView>(R.id.rv_restore_list).adapter!!.itemCount > 1 }
        val back = repo.rootFolder.aiDocumentList.first { it.docUuid == doc.docUuid }
        assertEquals(1, back.aiFileList.size)
        assertEquals(bytes, File(back.aiFileList[0].getRawImagePath(app)).length())
        assertTrue(bytes > 0)
    }
}
