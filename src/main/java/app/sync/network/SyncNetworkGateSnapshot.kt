/*
 * Immutable record of one gate decision; data-class equality lets unchanged snapshots skip
 * publishing.
 */
package app.sync.network

data class SyncNetworkGateSnapshot(
    val syncType: Int,
    val network: String,
    val internetCapability: Boolean,
    val validated: Boolean,
    val allowed: Boolean,
    val bypassNetworkTypePreference: Boolean
)
