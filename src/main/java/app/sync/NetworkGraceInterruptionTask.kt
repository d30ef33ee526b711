/*
 * After a five-second delay, rechecks the network under SyncManager.errorScope, but only while
 * this task's job is still the pending one, which it then clears. An allowed active network ends
 * the task there; otherwise it reports the change, may reset the connectivity channel and calls
 * waitForNetworkAndSync.
 */
package app.sync

import android.content.Context
import app.sync.network.DriveStatus
import app.sync.network.NetworkGate
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.sync.withLock

internal class NetworkGraceInterruptionTask(
    private val context: Context,
    private val jobHolder: Ref.ObjectRef<Job>,
) {
    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        try {
            delay(5000L)
            // Written under the lock and read after it, so the channel reset runs outside
            // errorScope.
            val networkChanged = Ref.BooleanRef()
            SyncManager.errorScope.withLock {
                // A newer grace job has replaced this one.
                if (SyncManager.pendingJob != jobHolder.element) return
                SyncManager.pendingJob = null
                if (NetworkGate.isActiveNetworkAllowed(context, DriveStatus.NETWORK_CALLBACK)) {
                    return
                }
                networkChanged.element = SyncManager.onNetworkChanged(
                    context,
                    false,
                    null,
                )
            }
            if (networkChanged.element) {
                SyncManager.connectivityChannel.reset()
            }
            SyncManager.waitForNetworkAndSync(
                context,
                false,
                true,
            )
        } catch (error: CancellationException) {
            // Cancellation is rethrown; other exceptions are dropped.
            throw error
        } catch (error: Exception) {
        }
    }
}
