/*
 * Pulled blob record whose file may be null; its empty companion can host extensions.
 */
package lorbetor

import java.io.File

data class PullBlob(
    val fileId: String,
    val file: File?,
    val md5sum: String,
    val sizeBytes: Long,
) {
    companion object
}
