package app.sync

internal class HandleAccountUnavailableContinuation {
    /**
     * Every argument is null or false, so no account details are forwarded.
     */
    suspend fun run(): Any? = SyncManager.handleAccountUnavailable(
        null,
        null,
        null,
        false,
    )
}
