/*
 * Describes one pushed folder; forceCreate defaults to true and preserved child uuids to empty.
 */
package app.sync5

internal data class PushFolder(
    val uuid: String,
    val forceCreate: Boolean = true,
    val preserveRemoteChildUuids: Set<String> = emptySet(),
)
