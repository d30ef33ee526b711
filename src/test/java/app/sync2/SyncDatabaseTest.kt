/*
 * Checks the SyncDatabase DAOs on an in-memory Room database made fresh for each test. It covers
 * account details and pending network-resume flags stored and read back, state rows filtered by
 * status, account deletion, and how markDirty treats a batch.
 */
package app.sync2

import androidx.room.Room
import org.robolectric.RuntimeEnvironment
import app.sync4.SyncState
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pdf.scanner.scannerapp.free.pdfscanner.drive.sync3.db.SyncDatabase

@RunWith(RobolectricTestRunner::class)
class SyncDatabaseTest {
    private lateinit var db: SyncDatabase

    @Before
    fun open() {
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), SyncDatabase::class.java).build()
    }

    @After
    fun close() = db.close()

    /**
     * A document row for account g1 with three pages and the given status, dirty flag and
     * updatedAt.
     */
    private fun state(uuid: String, status: String, dirty: Boolean, updatedAt: Long) = SyncState(
        "g1", "document", uuid, status, dirty, 1L, 2L, "", "Doc $uuid", 3, false, "", updatedAt,
        "", "", "", "", "", 0L, 0L, 0L, 0L, 0L,
    )

    @Test
    fun accountAndStateRowsRoundTrip() = runBlocking {
        db.accountDao.upsertAccountDetails("g1", "a@example.com", 10L, 11L)
        // Only the last two flags are true here. The account reads back with both manual restore
        // resume flags set and with updatedAt 12.
        db.accountDao.addPendingNetworkResume("g1", false, false, false, true, true, 12L)
        val account = db.accountDao.getAccount("g1")!!
        assertEquals("a@example.com", account.email)
        assertTrue(account.pendingManualRestoreResume && account.pendingManualBulkRestoreResume)
        assertEquals(12L, account.updatedAt)

        db.stateDao.upsert(listOf(state("d1", "synced", false, 5L), state("d2", "failed", false, 6L)))
        // Only d1 matches the "synced" filter; d2 is failed.
        val synced = db.stateDao.fetchByAccount("g1", listOf("synced"))
        assertEquals(listOf("d1"), synced.map { it.itemUuid })
        assertEquals(3, synced[0].pageCount)

        db.accountDao.deleteAccount("g1")
        assertNull(db.accountDao.getAccount("g1"))
    }

    @Test
    fun markDirtyRejectsCleanRowsAndStampsGroups() = runBlocking {
        try {
            // d2 is not dirty, so the whole batch is refused.
            db.stateDao.markDirty(listOf(state("d1", "synced", true, 10L), state("d2", "synced", false, 20L)))
            fail("a clean row must be rejected")
        } catch (expected: IllegalArgumentException) {
        }
        // The refused batch left no pending rows, not even one for d1.
        assertTrue(db.stateDao.getPendingByAccount("g1").isEmpty())

        db.stateDao.markDirty(listOf(state("d1", "synced", true, 10L), state("d2", "synced", true, 30L)))
        val pending = db.stateDao.getPendingByAccount("g1").sortedBy { it.itemUuid }
        // Both rows come back with updatedAt 30, the largest value in the batch, rather than their
        // own 10 and 30.
        assertEquals(listOf(30L, 30L), pending.map { it.updatedAt })
    }
}
