package app.sync.network

/**
 * Every field starts unset. A null networkName or timestamp means nothing has been recorded yet.
 */
class ResumeRecord {
    var networkName: String? = null
    var wasConnected: Boolean = false
    var timestamp: Long? = null

    /** Forgets the recorded network, as at the start. */
    fun clearNetworkIdentity() {
        networkName = null
        wasConnected = false
        timestamp = null
    }
}
