/*
 * Sealed set of restore states; Restoring holds nullable done/total counts, and LastRestored holds
 * a timestamp.
 */
package app.sync11

sealed class RestoreState {
    object Idle : RestoreState()
    object Completed : RestoreState()
    data class LastRestored(val timestamp: Long) : RestoreState()
    object Failed : RestoreState()
    object Paused : RestoreState()
    data class Restoring(
        val done: Int?,
        val total: Int?,
    ) : RestoreState()
}
