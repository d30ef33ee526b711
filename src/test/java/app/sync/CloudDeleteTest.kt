/*
 * Covers deleting a document or a folder together with its cloud copy. First processEntriesLocal
 * or runDeleteAction records the delete, then the local delete follows, and the next backup-only
 * sync removes the document's files from the Drive server. Two tests check that recording the
 * delete also drops the document's "restorable" state row for the account. The last test drives
 * the folder screen's select-all and delete buttons to see which delete dialog each folder gets.
 * Every test signs in from the sync home first, so that getGoogleId and the sync runs have an
 * account to work with.
 */
package app.sync

import ai.file.model.MelbeNo
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import app.clicklisteners.SyncDeleteDialog
import app.data.FileDataRepo
import app.auth.DriveAuthHelper
import app.sync10.ResultStatus
import app.sync4.SyncState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.drive.idleUntil
import pdf.scanner.scannerapp.free.pdfscanner.process.file.MelbeNoActivity
import pdf.scanner.scannerapp.free.pdfscanner.drive.driveFileNames
import pdf.scanner.scannerapp.free.pdfscanner.drive.DriveServerRule
import pdf.scanner.scannerapp.free.pdfscanner.drive.freshDeviceOn
import pdf.scanner.scannerapp.free.pdfscanner.drive.newDocument
import pdf.scanner.scannerapp.free.pdfscanner.drive.signInFromSyncHome

/** A document deleted together with its cloud copy leaves the Drive server at the next backup. */
@RunWith(RobolectricTestRunner::class)
class CloudDeleteTest {
    @get:Rule
    val drive = DriveServerRule()

    @Test
    fun deleteWithCloudCopyRemovesTheDocumentFromDrive() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        signInFromSyncHome()
        val repo = FileDataRepo.getInstance(app)
        val doc = newDocument("Delete me")
        // Backup on, restore off; the same policy is used again for the sync after the delete.
        val backup = SyncRunPolicy.forBackupRestore(backup = true, restore = false)
        assertEquals(ResultStatus.Success, SyncManager.syncAndAwait(app, backup).status)
        // The names of the files in the server's folder after the first backup; the document
        // appears as doc_<uuid>.json.
        val before = driveFileNames(drive.dir)
        assertTrue("doc_${doc.docUuid}.json" in before)

        // What the document screen's "delete forever" records, then the local delete.
        SyncManager.processEntriesLocal(app, listOf(doc))
        repo.deleteDocuments(app, repo.rootFolder, listOf(doc), true)
        assertEquals(ResultStatus.Success, SyncManager.syncAndAwait(app, backup).status)

        val after = driveFileNames(drive.dir)
        // Two names go in all: the document's json file and its single page image. With six names
        // before, for example, four remain.
        assertFalse("doc_${doc.docUuid}.json" in after)
        // The page image went with it; the folders stay.
        assertEquals(before.size - 2, after.size)
    }

    @Test
    fun deleteWithCloudCopyDropsTheDocumentsRestoreState() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        signInFromSyncHome()
        val doc = newDocument("Restorable")
        val backup = SyncRunPolicy.forBackupRestore(backup = true, restore = false)
        assertEquals(ResultStatus.Success, SyncManager.syncAndAwait(app, backup).status)
        // The account id the restore state is stored under; the !! holds because the test signed
        // in above.
        val googleId = DriveAuthHelper.getGoogleId(app)!!
        val stateDao = storeRestorableState(googleId, doc.docUuid)
        // The row is confirmed first, so the empty result further down shows that it was removed.
        assertEquals(listOf(doc.docUuid), stateDao.fetchByAccount(googleId, listOf("restorable")).map { it.itemUuid })

        SyncManager.processEntriesLocal(app, listOf(doc))

        // Only the delete was recorded here, with no local delete and no sync, yet the restorable
        // row is already gone.
        assertTrue(stateDao.fetchByAccount(googleId, listOf("restorable")).isEmpty())
    }

    @Test
    fun folderDeleteWithCloudCopyDropsItsDocumentsRestoreState() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        signInFromSyncHome()
        // Creates a folder named Old under the root folder; the document is then made inside it.
        val folder = FileDataRepo.getInstance(app).importFile(app, "Old", FileDataRepo.getInstance(app).rootFolder)
        val doc = newDocument("Restorable", folder)
        val googleId = DriveAuthHelper.getGoogleId(app)!!
        val stateDao = storeRestorableState(googleId, doc.docUuid)

        // What the folder's "delete with cloud copy" records.
        SyncManager.runDeleteAction(app, RecordCloudDeleteAction(folder, app))

        // The folder's delete reaches the document inside it: that document's restorable row goes,
        // although only its folder was named.
        assertTrue(stateDao.fetchByAccount(googleId, listOf("restorable")).isEmpty())
    }

    /** Marks the document restorable for the account, as a restore listing does. */
    private suspend fun storeRestorableState(googleId: String, docUuid: String) =
        SyncManager.fetchSyncResult(RuntimeEnvironment.getApplication()).database.stateDao.also {
            // A document row for googleId with this uuid and the status "restorable". The
            // remaining fields take the same fixed values as in the other sync tests.
            it.upsert(listOf(SyncState(
                googleId, "document", docUuid, "restorable", false, 1L, 2L, "", "Restorable", 1, false, "", 5L,
                "", "", "", "", "", 0L, 0L, 0L, 0L, 0L,
            )))
        }

    @Test
    fun deleteSheetOffersTheCloudDeleteOnlyForABackedUpDocument() {
        val app = RuntimeEnvironment.getApplication()
        signInFromSyncHome()
        val repo = FileDataRepo.getInstance(app)
        // This test is not itself a runBlocking body, so each suspend call gets its own
        // runBlocking. The repository is awaited before its first import.
        val backedUp = runBlocking { repo.awaitInitialized(); repo.importFile(app, "Backed", repo.rootFolder) }
        newDocument("Backed up", backedUp)
        val backup = SyncRunPolicy.forBackupRestore(backup = true, restore = false)
        assertEquals(ResultStatus.Success, runBlocking { SyncManager.syncAndAwait(app, backup) }.status)
        // This folder and its document are made after the backup, so they never reached Drive.
        val fresh = runBlocking { repo.importFile(app, "Fresh", repo.rootFolder) }
        newDocument("Never backed up", fresh)

        // Opens the folder screen for the folder id under the "e_fi" extra, selects all of the
        // folder's documents and taps delete. It then waits for a SyncDeleteDialog other than the
        // last dialog shown and returns it.
        fun deleteSheetOf(folder: MelbeNo): Dialog {
            val intent = Intent(app, MelbeNoActivity::class.java).putExtra("e_fi", folder.folderId)
            val activity = Robolectric.buildActivity(MelbeNoActivity::class.java, intent).setup().get()
            activity.onEnterSelection()
            activity.findViewById<View>(R.id.cb_select_all_1).performClick()
            // Remembered so that the wait below does not accept an older dialog, such as the one
            // from the first folder.
            val previous = ShadowDialog.getLatestDialog()
            activity.findViewById<View>(R.id.delete_ll1).performClick()
            idleUntil { ShadowDialog.getLatestDialog().let { it is SyncDeleteDialog && it !== previous } }
            return ShadowDialog.getLatestDialog()
        }
        // Backed up: "delete here only" / "delete on cloud too".
        val cloud = deleteSheetOf(backedUp)
        assertEquals(View.VISIBLE, cloud.findViewById<View>(R.id.btnConfirm).visibility)
        assertEquals("Delete in Drive too", cloud.findViewById<TextView>(R.id.btnConfirm).text.toString())
        // Never backed up: the plain confirm, without the cloud choice.
        val plain = deleteSheetOf(fresh)
        assertEquals(View.VISIBLE, plain.findViewById<View>(R.id.btnOk).visibility)
        assertEquals(View.GONE, plain.findViewById<View>(R.id.btnConfirm).visibility)
    }
}
