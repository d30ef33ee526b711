/*
 * Exercises SyncProgressStore directly, without Android. One test shows how a backup stop request
 * trims the progress totals; the other shows that markChanged ignores a stamp taken before a
 * reset.
 */
package sync.progress

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SyncProgressStoreTest {
    @Test
    fun backupStopKeepsOnlyWorkAlreadyStarted() = runBlocking {
        val store = SyncProgressStore()
        store.resetProgress(false, false)
        // The revision is read after the reset, so the stop request below targets this run.
        val revision = store.getRevision()
        store.applyRestoredSnapshot(true, true, false, false, false, emptySet())
        val backend: SyncProgressBackend = store
        backend.stageBackupCandidates(linkedSetOf("a", "b", "c"), linkedSetOf())
        assertEquals(ItemClaim.Claimed, backend.backupItemClaimed("a"))
        backend.recordBlobProgress(1, 3, "b")

        store.requestBackupStop(revision)

        assertTrue(store.isBackupStopRequested())
        // Of the three staged items, a was claimed and b had blob progress, so the total drops to
        // those 2, with 1 done and only a listed active; c, not yet claimed, gets StopLane.
        assertEquals(ItemClaim.StopLane, backend.backupItemClaimed("c"))
        val progress = store.progressFlow.value
        assertEquals(2, progress.total)
        assertEquals(1, progress.done)
        assertEquals(setOf("a"), progress.activeItemUuids)
    }

    @Test
    fun staleStampDoesNotReactivateTheLane() = runBlocking {
        val store = SyncProgressStore()
        val stale = store.nextStamp()
        store.resetProgress(false, false)

        // A stamp taken before resetProgress leaves the lane inactive; a fresh stamp activates it.
        store.markChanged(stale)
        assertFalse(store.progressFlow.value.active)

        store.markChanged(store.nextStamp())
        assertTrue(store.progressFlow.value.active)
    }
}
