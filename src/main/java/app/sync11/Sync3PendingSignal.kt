/*
 * Carries only an id for a pending sync signal.
 */
package app.sync11

data class Sync3PendingSignal(val id: Long)
