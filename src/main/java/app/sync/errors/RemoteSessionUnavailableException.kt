/*
 * Wraps an IOException and reuses its message; isRemoteSessionUnavailable finds it anywhere in a
 * cause chain, so rethrowSyncError rethrows it.
 */
package app.sync.errors

import java.io.IOException

class RemoteSessionUnavailableException(cause: IOException) :
    IOException(cause.message ?: "sync3 remote session unavailable", cause)
