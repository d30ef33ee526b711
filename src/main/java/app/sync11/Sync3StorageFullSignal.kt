/*
 * Pairs an id with the googleId for a storage-full signal.
 */
package app.sync11

data class Sync3StorageFullSignal(
    val id: Long,
    val googleId: String
)
