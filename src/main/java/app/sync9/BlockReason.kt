package app.sync9

/** Why the sync engine holds a run back. */
enum class BlockReason {
    WaitingNetwork,
    LocalStorageFull
}
