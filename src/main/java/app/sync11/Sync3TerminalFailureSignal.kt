/*
 * Pairs a failure presentation with its observation time in milliseconds and a sequence.
 */
package app.sync11

data class Sync3TerminalFailureSignal(
    val failurePresentation: SyncFailurePresentation,
    val observedAtMillis: Long,
    val sequence: Long
)
