/*
 * Any occurrence in a cause chain makes isNetworkUnavailable true, so rethrowSyncError rethrows
 * it.
 */
package app.sync.errors

import java.io.IOException

class SyncIOException(message: String, cause: Throwable) : IOException(message, cause)
