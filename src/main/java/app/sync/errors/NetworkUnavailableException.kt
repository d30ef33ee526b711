/*
 * Because it is a CancellationException, rethrowSyncError rethrows it at its first check, before
 * any classification.
 */
package app.sync.errors

import java.util.concurrent.CancellationException

class NetworkUnavailableException : CancellationException("sync3 network unavailable")
