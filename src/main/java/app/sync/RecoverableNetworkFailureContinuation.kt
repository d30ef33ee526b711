/*
 * Calls SyncManager.handleRecoverableNetworkFailure with every argument null and
 * rethrowAfterAction off, returning its result.
 */
package app.sync

internal class RecoverableNetworkFailureContinuation {
    suspend fun run(): Any? = SyncManager.handleRecoverableNetworkFailure(
        request = null,
        result = null,
        context = null,
        message = null,
        rethrowAfterAction = false,
    )
}
