/*
 * Holds a Google account id, its email and a last-seen time for a sync update.
 */
package app.sync3

data class SyncAccountUpdateDto(
    val googleId: String,
    val email: String,
    val lastSeenAt: Long
)
