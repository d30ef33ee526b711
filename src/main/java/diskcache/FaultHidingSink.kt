/*
 * Wraps a sink so that IOExceptions from O0, flush and close are passed to onException instead of
 * reaching the caller.
 */
package diskcache

import Oe.L_2
import Oe.i_2
import Oe.p_2
import java.io.IOException

// Once a write has failed, further writes are discarded instead of reaching the delegate.
class FaultHidingSink constructor(
    delegate: L_2,
    private val onException: (IOException) -> Unit,
) : p_2(delegate) {
    private var failed = false

    override fun O0(source: i_2, byteCount: Long) {
        // After the first failure, O0 calls source.S(byteCount) and does not reach the delegate.
        if (failed) {
            source.S(byteCount)
            return
        }
        try {
            super.O0(source, byteCount)
        } catch (e: IOException) {
            failed = true
            onException(e)
        }
    }

    /**
     * close and flush do not check failed, so they still reach the delegate after a failure; each
     * IOException they throw sets failed and is reported again.
     */
    override fun close() {
        try {
            super.close()
        } catch (e: IOException) {
            failed = true
            onException(e)
        }
    }

    override fun flush() {
        try {
            super.flush()
        } catch (e: IOException) {
            failed = true
            onException(e)
        }
    }
}
