package app.sync.network

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * One latest snapshot per preference mode; each stays null until evaluate first publishes.
 */
class NetworkFlows {

    // Snapshots evaluated with the network type preference applied
    val defaultFlow = MutableStateFlow<SyncNetworkGateSnapshot?>(null)

    // Snapshots evaluated with the network type preference bypassed
    val bypassFlow = MutableStateFlow<SyncNetworkGateSnapshot?>(null)
}
