/*
 * Pairs a failure presentation for an unavailable network with a sequence value.
 */
package app.sync11

data class Sync3NetworkUnavailableSignal(
    val failurePresentation: SyncFailurePresentation,
    val sequence: Long
)
