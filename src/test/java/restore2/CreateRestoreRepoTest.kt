package restore2

import ai.file.model.AiDocument
import app.cachefile.CacheFileHelper
import app.data.testPage
import document.AiDocumentType
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** A scan interrupted on the crop page is kept on disk and found again after the app restarts. */
@RunWith(RobolectricTestRunner::class)
class CreateRestoreRepoTest {
    @Test
    fun cropPageBackupIsReadBackAfterRestart() = runBlocking {
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val scan = AiDocument().apply { displayName = "Scan"; aiFileList.add(testPage(activity, "p1")) }
        CacheFileHelper.getInstance(activity).currentDocument = scan
        CreateRestoreRepo.get().backupInCropPage(7L, null, AiDocumentType.TYPE_CREATE_NEW, activity)

        // A new process: a fresh repo reads the record the crop page left.
        val restarted = CreateRestoreRepo()
        assertFalse(restarted.hasRestorePages(activity))
        restarted.initData(activity)
        val record = restarted.restoreRecord!!
        assertEquals(2, record.step)
        assertEquals(7L, record.pageTime)
        assertEquals("Scan", record.document.displayName)
        assertEquals("p1", record.document.aiFileList.single().fileName)
        assertTrue(restarted.hasRestorePages(activity))

        restarted.removeRestore(activity)
        assertFalse(CreateRestoreRepo().apply { initData(activity) }.hasRestorePages(activity))
    }
}
