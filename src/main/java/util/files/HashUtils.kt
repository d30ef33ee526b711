/*
 * Computes lowercase hex MD5 digests with okio, either of a string's UTF-8 bytes or of a file's
 * contents streamed through a HashingSource.
 */
package util.files

import okio.ByteString.Companion.encodeUtf8
import okio.HashingSource
import okio.buffer
import okio.source
import java.io.File

/** 哈希处理工具类. */
object HashUtils {

    /**
     * 装换为 MD5.
     */
    fun md5(input: String): String {
        return input.encodeUtf8().md5().hex()
    }

    /**
     * 文件转换为 MD5.
     */
    fun md5OfFile(file: File): String {
        file.source().use { source ->
            val hasher = HashingSource.md5(source)

            // 读完整个文件，让 hasher 计算摘要
            hasher.buffer().use { buffered ->
                val buffer = buffered.buffer

                // Each read pulls up to 8 KiB through the hasher; bytes already hashed are skipped
                // from the buffer to keep memory small, and -1 marks the end of the file.
                while (hasher.read(buffer, 8 * 1024L) != -1L) {
                    val p = buffer.completeSegmentByteCount()
                    if (p > 0L) {
                        buffer.skip(p)
                    }
                }

                val s = buffer.size
                if (s > 0L) {
                    buffer.skip(s)
                }
            }
            return hasher.hash.hex()
        }
    }
}
