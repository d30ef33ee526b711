/*
 * Pairs an error type label with its message, with value-based equality.
 */
package app.sync10

data class SyncError(val type: String, val message: String)
