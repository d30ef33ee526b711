/*
 * Declares a closeable source that reads bytes into an okio Buffer.
 */
package app.io

import okio.Buffer

interface ByteSource : AutoCloseable {

    fun read(sink: Buffer, byteCount: Long): Long

}
