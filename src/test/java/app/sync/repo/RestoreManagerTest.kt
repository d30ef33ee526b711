/*
 * Runs RestoreManager over an in-memory SyncDatabase, built fresh before each test and closed
 * after it, using that database's state and restored-document DAOs. One test checks which state
 * rows a restore request moves to "restore_requested". The other checks that restoring documents
 * by id removes their "restoring" rows.
 */
package app.sync.repo

import androidx.room.Room
import app.sync4.SyncState
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pdf.scanner.scannerapp.free.pdfscanner.drive.sync3.db.SyncDatabase

@RunWith(RobolectricTestRunner::class)
class RestoreManagerTest {
    private lateinit var db: SyncDatabase
    private lateinit var manager: RestoreManager

    @Before
    fun open() {
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), SyncDatabase::class.java).build()
        manager = RestoreManager(db.stateDao, db.restoredDocumentDao)
    }

    @After
    fun close() = db.close()

    /**
     * A document row for account g1 with the given uuid and status; all other fields are fixed.
     */
    private fun state(uuid: String, status: String) = SyncState(
        "g1", "document", uuid, status, false, 1L, 2L, "", "Doc $uuid", 1, false, "", 5L,
        "", "", "", "", "", 0L, 0L, 0L, 0L, 0L,
    )

    @Test
    fun requestRestoreMovesOnlyRestorableAndFailedDocuments() = runBlocking {
        db.stateDao.upsert(listOf(state("d1", "restorable"), state("d2", "failed"), state("d3", "synced")))

        // Only d1 and d2 move: d3 is already synced, and " " has no row at all.
        manager.requestRestore("g1", listOf("d1", "d2", "d3", " "))

        val requested = db.stateDao.fetchByAccount("g1", listOf("restore_requested")).map { it.itemUuid }.toSet()
        assertEquals(setOf("d1", "d2"), requested)
        // The same two ids come back from getFailedIds, although d1 started as restorable rather
        // than failed.
        assertEquals(setOf("d1", "d2"), manager.getFailedIds("g1"))
    }

    @Test
    fun restoreDocumentsByIdsDropsTheirRestoreRows() = runBlocking {
        db.stateDao.upsert(listOf(state("d1", "restoring"), state("d2", "synced")))

        manager.restoreDocumentsByIds("g1", setOf("d1", "d2"))

        // d1's restoring row is gone, while d2 keeps its synced row even though it was passed in
        // too.
        assertEquals(listOf("d2"), db.stateDao.fetchByAccount("g1", listOf("synced", "restoring")).map { it.itemUuid })
    }
}
