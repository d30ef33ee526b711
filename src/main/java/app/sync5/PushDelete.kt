/*
 * Records one remote delete: its uuid, local delete time in milliseconds and DeleteOrigin.
 */
package app.sync5

internal data class PushDelete(
    val uuid: String,
    val localDeleteTimeMillis: Long,
    val origin: DeleteOrigin,
)
