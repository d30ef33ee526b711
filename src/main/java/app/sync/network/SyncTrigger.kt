package app.sync.network

/** What asked for a sync request. */
enum class SyncTrigger {
    /** A local setting or document changed and should be backed up. */
    LOCAL_CHANGE,

    /** The local sync progress was reset and sync starts over. */
    LOCAL_RESET
}
