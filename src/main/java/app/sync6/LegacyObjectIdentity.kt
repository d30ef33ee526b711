/*
 * Holds one legacy object's path, file name, UUIDs, move hint and content hash.
 */
package app.sync6

data class LegacyObjectIdentity(
    val path: String,
    val fileName: String,
    val businessUuid: String,
    val parentBusinessUuid: String,
    val moveHint: String,
    val contentHash: String,
)
