/*
 * Reacts to one connectivity callback by updating the shared drive client's connection bookkeeping
 * under the SyncManager lock, then either parking the event behind a grace job or applying it and
 * starting a sync. The lock covers the driveClient fields and pendingJob, so checking and
 * replacing the grace job cannot interleave with another holder. The sync call runs after unlock,
 * so it does not hold the lock. NetworkGate supplies the usability verdict, the transport name and
 * the per-account type policy, and capabilities may be null throughout.
 */
package app.sync

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.SystemClock
import app.data.AccountCache
import app.sync.network.DriveStatus
import app.sync.network.NetworkGate
import kotlin.coroutines.cancellation.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Handles a single network-change event while holding [SyncManager.errorScope].
 *
 * - Network not usable, the backup runtime ready and the network eligible: a lazy grace job is
 *   started unless one is already active, and nothing else is done.
 * - Otherwise: any pending grace job is cancelled and [SyncManager.onNetworkChanged] is applied.
 *   After the lock is released, [SyncManager.waitForNetworkAndSync] runs.
 *
 * Failures other than cancellation are swallowed.
 */
internal class NetworkChangedCoroutine(
    private val context: Context,
    private val capabilities: NetworkCapabilities?,
) {
    suspend fun run() {
        // These holders are written inside the locked section and read again after the lock is
        // released.
        val isNetworkAvailable = Ref.BooleanRef()
        val didStateChange = Ref.BooleanRef()
        val driveLock = SyncManager.errorScope

        try {
            val shouldSync: Boolean
            driveLock.lock()
            try {
                isNetworkAvailable.element = NetworkGate.evaluate(
                    context, capabilities, DriveStatus.NETWORK_CALLBACK, false
                )
                // This is computed only for an unusable network, so it is always false when the
                // network is usable. Otherwise it is true when the resolved name is "-", or when
                // the capabilities report internet and NetworkGate allows that transport for the
                // account's sync state.
                val wifiAvailable = if (!isNetworkAvailable.element) {
                    val appContext = context.applicationContext
                    val syncState = AccountCache.getInstance(appContext).getSyncState()
                    val connectivity =
                        appContext.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    val resolvedTransport = NetworkGate.resolveNetworkName(connectivity, capabilities)
                    // With null capabilities this is false, so only the "-" name can make
                    // wifiAvailable true.
                    val isMobileAllowed = capabilities != null &&
                            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    resolvedTransport == "-" ||
                            (isMobileAllowed && NetworkGate.isTypeAllowed(resolvedTransport, syncState, true))
                } else false

                val networkToken = SyncManager.driveClient
                val connectivity =
                    context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val rtrimActiveNetwork = NetworkGate.resolveNetworkName(connectivity, capabilities)
                val isConnected = isNetworkAvailable.element
                val now = SystemClock.elapsedRealtime()

                // When disconnected, the client only records wifiAvailable in wasConnected, and
                // the next connected event reads that flag.
                if (!isConnected) {
                    networkToken.wasConnected = wifiAvailable
                } else {
                    // A first-seen name (networkName still null) does not count as a change. For
                    // example, a stored "A" followed by a resolved "B" moves the timestamp to now.
                    val isTransportChanged = networkToken.networkName != null &&
                            networkToken.networkName != rtrimActiveNetwork
                    if (networkToken.wasConnected || isTransportChanged) {
                        networkToken.timestamp = now
                    }
                    networkToken.networkName = rtrimActiveNetwork
                    // Clearing the flag means a later connected event on the same name leaves the
                    // timestamp alone.
                    networkToken.wasConnected = false
                }

                // Grace applies only when all three hold: disconnected, backup runtime ready, and
                // wifiAvailable.
                val shouldUseGrace = !isConnected && SyncManager.backupRuntime.isTaskReady() && wifiAvailable
                val currentJob = SyncManager.pendingJob

                if (shouldUseGrace) {
                    // An already active grace job is left running.
                    if (currentJob == null || !currentJob.isActive) {
                        val appContext = context.applicationContext
                        val jobRef = Ref.ObjectRef<Job>()
                        // The job is started lazily so that jobRef and pendingJob both hold it
                        // before its body runs. The task therefore sees its own Job from its first
                        // step.
                        val newJob = SyncManager.scope.launch(
                            start = CoroutineStart.LAZY,
                            block = { NetworkGraceInterruptionTask(appContext, jobRef).invoke(this) }
                        )
                        jobRef.element = newJob
                        SyncManager.pendingJob = newJob
                        newJob.start()
                    }
                    shouldSync = false
                } else {
                    // Any grace job is cancelled whatever its state. pendingJob is cleared so the
                    // next qualifying disconnect launches a fresh one.
                    currentJob?.cancel()
                    SyncManager.pendingJob = null
                    // The returned flag is kept for the notifyChanged call made after unlock.
                    didStateChange.element = SyncManager.onNetworkChanged(
                        context, isNetworkAvailable.element, capabilities
                    )
                    shouldSync = true
                }
            } finally {
                // The finally block releases the lock even when evaluate, resolveNetworkName or
                // onNetworkChanged throws.
                driveLock.unlock()
            }

            if (shouldSync) {
                if (didStateChange.element) {
                    SyncManager.connectivityChannel.notifyChanged()
                }
                SyncManager.waitForNetworkAndSync(context, isNetworkAvailable.element, true)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Ignored; only cancellation propagates.
        }
    }
}
