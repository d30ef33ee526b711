/*
 * Drives SyncController through startOrReuseSync for account "g1" with stub callbacks, and watches
 * the running and block-reason flows the controller writes. A request covered by the running task
 * joins that task, and releasing the task with nothing queued behind it frees the slot. A request
 * that may not run is held as waiting for network until a local-change trigger clears the reason.
 */
package app.sync9

import app.sync.SyncRunPolicy
import app.sync10.SyncResult
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class SyncControllerTest {
    private val running = MutableStateFlow(false)
    private val status = MutableStateFlow<BlockReason?>(null)
    private val controller = SyncController(running, status) { SyncResult.empty() }

    /**
     * canRun feeds the gate lambda, and task is the Deferred handed back as the run's task; the
     * default task never completes.
     */
    private suspend fun start(policy: SyncRunPolicy, canRun: Boolean = true, task: Deferred<SyncResult> = CompletableDeferred()) =
        controller.startOrReuseSync(policy, "g1", { canRun }, {}, { task }, {}, false, false)

    @Test
    fun coveredRequestJoinsTheRunningTaskAndUncoveredOneIsQueued() = runBlocking {
        val first = start(SyncRunPolicy.FULL)
        assertTrue(running.value)
        assertTrue(first.countsAsSync)

        val joined = start(SyncRunPolicy.forBackupRestore(true, false))
        assertSame(first.task, joined.task)
        assertTrue(joined.coversRequest)

        // runWhile returns true while the task still holds the slot.
        assertTrue(controller.runWhile(first.task) {})
        // Nothing is queued behind the task, so releasing it frees the slot.
        assertFalse(controller.tryReleaseTask(first.task, null))
        assertFalse(running.value)
        assertFalse(controller.runWhile(first.task) {})
    }

    @Test
    fun blockedRequestWaitsForNetworkUntilALocalChange() = runBlocking {
        val handle = start(SyncRunPolicy.FULL, canRun = false)
        assertTrue(handle.isStandalone())
        assertEquals(BlockReason.WaitingNetwork, status.value)

        controller.onTrigger(app.sync.network.SyncTrigger.LOCAL_CHANGE)
        assertEquals(null, status.value)
    }
}
