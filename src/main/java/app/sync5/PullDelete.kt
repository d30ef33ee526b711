/*
 * Wrapped by ResolveAction.DeleteLocal; pairs a uuid with trash and edit milliseconds.
 */
package app.sync5

data class PullDelete(val uuid: String, val trashTimeMillis: Long, val localEditTimeMillis: Long)
