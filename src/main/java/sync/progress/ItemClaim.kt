package sync.progress

/** Answer of SyncProgressBackend.backupItemClaimed: go on with the item, skip it, or stop the lane. */
enum class ItemClaim {
    Claimed,
    SkipItem,
    StopLane,
}
