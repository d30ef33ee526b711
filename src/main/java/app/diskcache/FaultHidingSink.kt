/*
 * Wraps an Okio sink so that an IOException is reported once through onException instead of being
 * thrown. After that, writes are dropped.
 */
package app.diskcache

import java.io.IOException
import okio.Buffer
import okio.ForwardingSink
import okio.Sink

class FaultHidingSink(
    delegate : Sink,
    private val onException: (IOException) -> Unit,
) : ForwardingSink(delegate){
    /**
     * Once set, this stays true, write and flush become no-ops, and close only releases the delegate.
     */
    var hasErrors = false

    override fun write(source: Buffer, byteCount: Long) {
        if (hasErrors) {
            // The bytes are skipped so the caller's buffer is still consumed as if written.
            source.skip(byteCount)
            return
        }
        try {
            super.write(source, byteCount)
        } catch (e: IOException) {
            hasErrors = true
            onException(e)
        }
    }

    override fun close() {
        // After an error, close still releases the delegate and ignores any further IOException.
        if (hasErrors) {
            try {
                super.close()
            } catch (_: IOException) {
            }
            return
        }
        try {
            super.close()
        } catch (e: IOException) {
            hasErrors = true
            onException(e)
        }
    }

    override fun flush() {
        if (hasErrors) return
        try {
            super.flush()
        } catch (e: IOException) {
            hasErrors = true
            onException(e)
        }
    }

}
