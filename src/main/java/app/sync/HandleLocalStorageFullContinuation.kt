/*
 * Calls SyncManager.handleLocalStorageFull with neither an error nor an error code.
 */
package app.sync

internal class HandleLocalStorageFullContinuation {
    suspend fun run(): Any? = SyncManager.handleLocalStorageFull(
        error = null,
        errorCode = null,
    )
}
