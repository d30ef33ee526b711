/*
 * Identifies a blob slot by its type string and file uuid.
 */
package app.sync10

data class RemoteBlobPageSlot(
    val type: String,
    val fileUuid: String
)
