/*
 * Checks the restore screen's list: a pull to refresh that fetches a document only the cloud
 * holds, and the CoverListAdapter's change notifications and rebinding. The first test backs up a
 * document, deletes it locally and resets the device on the same server with its sync records
 * dropped, then pulls the list through the nested-scroll calls of its refresh parent. The other
 * two drive the adapter directly; position 0 is a header, so data row i shows at adapter position
 * i + 1.
 */
package pdf.scanner.scannerapp.free.pdfscanner.drive

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ContextThemeWrapper
import android.view.View
import androidx.core.view.NestedScrollingParent2
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.crop.detect.ClickRouter
import app.data.AccountCache
import app.data.FileDataRepo
import app.sync.SyncManager
import app.sync.SyncRunPolicy
import app.sync10.ResultStatus
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import pdf.scanner.scannerapp.free.pdfscanner.R
import restore.CoverListAdapter
import restore.RestoreItem

/** The restore list's pull to refresh asks the cloud again (one class: the Drive client keeps its first server). */
@RunWith(RobolectricTestRunner::class)
class RestoreRefreshTest {
    @get:Rule
    val drive = DriveServerRule()

    @Before
    fun signIn() {
        signInFromSyncHome()
    }

    @Test
    fun documentBackedUpElsewhereAppearsAfterPullingTheRestoreList() {
        val app = RuntimeEnvironment.getApplication()
        val doc = newDocument("Other device")
        val backup = SyncRunPolicy.forBackupRestore(backup = true, restore = false)
        // Backup only, and awaited, so the document is on the server before it is deleted locally.
        assertEquals(ResultStatus.Success, runBlocking { SyncManager.syncAndAwait(app, backup) }.status)
        // This device then knows nothing of it, like a second device of the account.
        val repo = FileDataRepo.getInstance(app)
        runBlocking { repo.deleteDocuments(app, repo.rootFolder, listOf(doc), true) }
        // Dropping the sync records leaves the device with no record of the backup.
        freshDeviceOn(drive.server, dropSyncRecords = true)
        AccountCache.getInstance(app).setDiarEnabled(false)

        val restore = Robolectric.buildActivity(SyncRestoreActivity::class.java).setup().get()
        val page = restore.supportFragmentManager.findFragmentByTag("RESTORABLE")!!.requireView()
        val list = page.findViewById<RecyclerView>(R.id.rv_restore_list)
        ShadowLooper.idleMainLooper()
        // At most the header row: the restore list must not yet know the document.
        assertTrue(list.adapter!!.itemCount <= 1)
        // A pull past the threshold, as the list reports it to its parent.
        val pull = page.findViewById<View>(R.id.srl_restore) as NestedScrollingParent2
        pull.onStartNestedScroll(list, list, View.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_TOUCH)
        // A dyUnconsumed of -500 is movement towards the top that the list could not use, which
        // the parent takes as a pull past its threshold.
        pull.onNestedScroll(list, 0, 0, 0, -500, ViewCompat.TYPE_TOUCH)
        pull.onStopNestedScroll(list, ViewCompat.TYPE_TOUCH)
        // Waits up to ten seconds for a row beyond the header.
        idleUntil { list.adapter!!.itemCount > 1 }
    }

    @Test
    fun reloadedRowsAreNotifiedBelowTheHeader() {
        val adapter = CoverListAdapter(false, ClickRouter(Any(), 2))
        fun row(id: Long) = RestoreItem(id, "u$id", "Doc $id", "", null, -1, false)
        adapter.updateItems(arrayListOf(row(1), row(2)), false)
        val inserted = ArrayList<Pair<Int, Int>>()
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                inserted += positionStart to itemCount
            }
        })
        // Row 3 goes between rows 1 and 2: data index 1, adapter position 2 after the header.
        adapter.updateItems(arrayListOf(row(1), row(3), row(2)), false)
        // Exactly one insert of one item is expected; the unchanged rows 1 and 2 must not be
        // reported as inserted.
        assertEquals(listOf(2 to 1), inserted)
    }

    @Test
    fun rowWhoseProgressAndCoverChangeTogetherGetsTheNewCover() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val list = RecyclerView(context).apply { layoutManager = LinearLayoutManager(context) }
        val adapter = CoverListAdapter(false, ClickRouter(Any(), 2))
        list.adapter = adapter
        // The list is not attached to a window, so it is measured and laid out by hand at 1080 x
        // 1920; each call binds the rows that fit.
        fun layOut() {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1920)
        }
        adapter.updateItems(arrayListOf(RestoreItem(1L, "u1", "Doc", "", null, -1, false)), false)
        layOut()
        // The thumbnail on screen before the update.
        (list.findViewHolderForAdapterPosition(1) as CoverListAdapter.ItemViewHolder)
            .thumbnailView.setImageDrawable(ColorDrawable(Color.RED))

        // Same id, with a cover path that does not exist and progress 50 instead of -1, changed in
        // a single update.
        adapter.updateItems(arrayListOf(RestoreItem(1L, "u1", "Doc", "", "/no/such/cover.jpg", 50, false)), false)
        layOut()

        val holder = list.findViewHolderForAdapterPosition(1) as CoverListAdapter.ItemViewHolder
        assertEquals(View.VISIBLE, holder.progressBar.visibility)
        // The red placeholder must be gone after the rebind; with no readable file at the new
        // path, the thumbnail stays empty.
        assertNull(holder.thumbnailView.drawable)
    }
}
