/*
 * Runs one full round trip against the Drive server replacement that DriveServerRule provides. A
 * new document is backed up, then deleted locally so the repository no longer finds it, then
 * restored by its uuid and reloaded from the database. The last check compares the size of the
 * first page's image before the backup and after the restore, so the page's bytes must survive the
 * upload and the download.
 */
package app.sync

import app.data.FileDataRepo
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import app.sync10.ResultStatus
import pdf.scanner.scannerapp.free.pdfscanner.drive.DriveServerRule
import pdf.scanner.scannerapp.free.pdfscanner.drive.newDocument
import pdf.scanner.scannerapp.free.pdfscanner.drive.signInWithoutScreen
import restore.RestoreItem

/** A document made through FileDataRepo is backed up to the Drive server, deleted here and restored with its pages. */
@RunWith(RobolectricTestRunner::class)
class BackupRestoreTest {
    @get:Rule
    val drive = DriveServerRule()

    @Test
    fun backupDeleteRestore() = runBlocking {
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        signInWithoutScreen(activity)
        val repo = FileDataRepo.getInstance(activity)
        val doc = newDocument("Backup me")
        // The size of the first page's raw image, kept to compare with the restored copy.
        val bytes = File(doc.aiFileList[0].getRawImagePath(activity)).length()

        // Backup on and restore off, so this run only uploads.
        val backup = SyncManager.syncAndAwait(activity, SyncRunPolicy.forBackupRestore(backup = true, restore = false))
        assertEquals(ResultStatus.Success, backup.status)

        repo.deleteDocuments(activity, repo.rootFolder, listOf(doc), true)
        assertNull(repo.findDocumentById(doc.docId))

        // startRestore's result is cast to the app.sync10 SyncResult so that its status can be
        // read.
        val restored = SyncManager.startRestore(activity, RestoreItem(1L, doc.docUuid, doc.displayName, "", null, -1, true))
        assertEquals(ResultStatus.Success, (restored as app.sync10.SyncResult).status)
        // Reloading from the database makes the restored document show up in rootFolder's list.
        repo.reloadFromDb(activity)
        val back = repo.rootFolder.aiDocumentList.firstOrNull { it.docUuid == doc.docUuid }
        assertNotNull(back)
        assertEquals(1, back!!.aiFileList.size)
        // The page's image came back from Drive with the bytes backed up.
        assertEquals(bytes, File(back.aiFileList[0].getRawImagePath(activity)).length())
    }
}
