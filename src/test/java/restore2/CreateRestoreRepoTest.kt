/*
 * Runs the crop-page restore flow end to end in one test. A document is backed up through
 * CreateRestoreRepo, the in-memory current document is cleared and the repo reloads its record.
 * MainActivity's start-up then shows a RestoreDialog. Accepting it must start CropActivity and put
 * the saved page back as the current document.
 */
package restore2

import ai.file.model.AiDocument
import android.view.View
import app.cachefile.CacheFileHelper
import app.data.testPage
import document.AiDocumentType
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pdf.scanner.scannerapp.free.pdfscanner.MainActivity
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.drive.idleUntil
import pdf.scanner.scannerapp.free.pdfscanner.process.crop.CropActivity
import restore.RestoreDialog

/** A scan interrupted on the crop page is kept on disk, offered at the home screen after a restart and reopened. */
@RunWith(RobolectricTestRunner::class)
class CreateRestoreRepoTest {
    @Test
    fun cropPageBackupIsOfferedAfterRestartAndReopensTheCropPage() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        // The document holds a single page named p1, so the restored list can be matched with
        // single().
        val scan = AiDocument().apply { displayName = "Scan"; aiFileList.add(testPage(app, "p1")) }
        CacheFileHelper.getInstance(app).currentDocument = scan
        // The backup is taken while the document is current, so it must run before the current
        // document is cleared.
        CreateRestoreRepo.get().backupInCropPage(7L, null, AiDocumentType.TYPE_CREATE_NEW, app)
        // Clearing it shows that the page seen later comes from the backup, not from memory.
        CacheFileHelper.getInstance(app).currentDocument = null

        // A new process: the repo reads the record the crop page left (as the application does at start).
        CreateRestoreRepo.get().initData(app)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The cast fails if the latest dialog is not a RestoreDialog.
        val dialog = ShadowDialog.getLatestDialog() as RestoreDialog
        dialog.findViewById<View>(R.id.btnRestoreScanYes)!!.performClick()

        // idleUntil repeats until the block is true; the sequence drains every started activity,
        // so CropActivity is found even if others were started before it.
        idleUntil {
            generateSequence { shadowOf(main).nextStartedActivity }.any { it.component?.className == CropActivity::class.java.name }
        }
        val pages = CacheFileHelper.getInstance(app).currentDocument!!.aiFileList
        assertEquals("p1", pages.single().fileName)
        // After the choice is made, MainActivity's dialogShown reads false.
        assertFalse(main.dialogShown)
    }
}
