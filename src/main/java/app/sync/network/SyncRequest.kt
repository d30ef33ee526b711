package app.sync.network

/** A sync request and the trigger it came from. */
data class SyncRequest(val trigger: SyncTrigger) {
    companion object {
        fun from(trigger: SyncTrigger): SyncRequest = SyncRequest(trigger)
    }
}
