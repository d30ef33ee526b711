/*
 * Feeds LocalRecordManager.syncRemoteDocuments one remote document whose two pages share a page
 * order and are listed b before a. Each page uuid has a pulled blob, and both blobs point at the
 * same three-byte image. The single result must be a DocumentSuccess whose cover path names the
 * aaaaaaaa page.
 */
package app.sync7

import app.sync.SyncManager
import app.sync.manifest.Blob
import app.sync.manifest.Document
import app.sync.manifest.RemotePage
import java.io.File
import kotlinx.coroutines.runBlocking
import lorbetor.PullBlob
import lorbetor.SyncResult
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** A restored document's pages of equal pageOrder come in uuid order, so the cover is the same on every device. */
@RunWith(RobolectricTestRunner::class)
class RestorePageOrderTest {
    @Test
    fun equalPageOrderFallsBackToUuid() = runBlocking {
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val repos = SyncManager.fetchSyncResult(activity)
        // Both pulled blobs point at this one file, which matches the three-byte size given for
        // each blob.
        val image = File(activity.cacheDir, "page.jpg").apply { writeBytes(ByteArray(3)) }
        fun page(uuid: String) =
            RemotePage(uuid, "", "", 0, 1L, 1L, "", "DOC", "", "", "", Blob(uuid, "", 3), null, "", "")
        // The pages are listed in reverse uuid order, so a cover taken from the first listed page
        // would fail the check.
        val doc = Document("doc-1", "D", 1L, 1L, 0L, "A4", "AUTO", "", listOf(page("bbbbbbbb-2"), page("aaaaaaaa-1")), "")

        val results = LocalRecordManager(activity, "g", repos.remote(), repos.pendingStore).syncRemoteDocuments(
            emptyList(), emptyList(), emptyList(), listOf(doc),
            listOf(PullBlob("aaaaaaaa-1", image, "", 3), PullBlob("bbbbbbbb-2", image, "", 3)),
        )

        val cover = (results.single() as SyncResult.DocumentSuccess).coverPath
        // The cover path is also the assertion message, so it is shown when the check fails.
        assertTrue(cover, cover.contains("_aaaaaaaa"))
    }
}
