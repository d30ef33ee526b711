/*
 * Holds one row's id, path, file name and three timestamps.
 */
package app.sync6

internal data class RelocatedLegacyRow(
    val id: Long,
    val path: String,
    val fileName: String,
    val createTime: Long,
    val lastEditTime: Long,
    val uploadTimestamp: Long,
)
