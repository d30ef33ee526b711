/*
 * Pairs a downloaded blob's local file with its id, MD5 checksum and byte size.
 */
package lorbetor

import java.io.File

data class DownloadedBlob(
    val fileId: String,
    val file: File,
    val md5sum: String,
    val sizeBytes: Long,
)
