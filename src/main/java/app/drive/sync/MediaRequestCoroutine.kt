/*
 * Runs a blocking Drive media request on the IO dispatcher and makes sure its response and stream
 * get closed. The request stores what it opens into the two references. Both the cancellation
 * watcher and the final cleanup read those references to close them.
 */
package app.drive.sync

import app.drive.LazyInvoker
import app.actions.ClickHandler
import app.http.MediaResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext
import java.io.InputStream
import java.util.concurrent.atomic.AtomicReference

internal class MediaRequestCoroutine(
    private val request: LazyInvoker,
    private val handler: ClickHandler
) {

    suspend fun executeCancellableDriveMediaRequest(scope: CoroutineScope): Any? {
        val responseRef = AtomicReference<MediaResponse?>()
        val streamRef = AtomicReference<InputStream?>()

        // Closes the open response and stream as soon as the scope gets cancelled
        val cancellationCloser = scope.launch(start = CoroutineStart.UNDISPATCHED) {
            try {
                awaitCancellation()
            } finally {
                DriveHttpUtils.closeQuietly(responseRef.get(), streamRef.get())
            }
        }

        return try {
            // runInterruptible interrupts the blocking thread when the coroutine is cancelled.
            runInterruptible(Dispatchers.IO) { request(responseRef, streamRef, handler) }
        } finally {
            // NonCancellable lets the cleanup finish even after cancellation. The watcher is
            // stopped first, which may already close the resources, and then both are closed again
            // quietly.
            withContext(NonCancellable) {
                cancellationCloser.cancelAndJoin()
                DriveHttpUtils.closeQuietly(responseRef.get(), streamRef.get())
            }
        }
    }
}
