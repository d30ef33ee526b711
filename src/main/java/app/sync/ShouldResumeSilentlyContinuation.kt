package app.sync

internal class ShouldResumeSilentlyContinuation {
    /**
     * Only null is passed, so no network details reach this check.
     */
    suspend fun run(): Any? = SyncManager.shouldResumeSilentlyAfterNetworkSwitch(null)
}
