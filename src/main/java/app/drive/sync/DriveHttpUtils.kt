/*
 * Closes HTTP resources while ignoring errors, and runs a blocking Drive call on its own thread
 * under a timeout.
 */
package app.drive.sync

import app.task.ActionThread
import com.google.api.client.http.HttpResponse
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull
import java.io.InputStream

internal object DriveHttpUtils {

    fun closeQuietly(response: HttpResponse?, inputStream: InputStream?) {
        runCatching { inputStream?.close() }
        runCatching { response?.disconnect() }
    }

    suspend fun runBoundedDriveAvailabilityCall(timeoutMillis: Long, block: () -> Any?): Any? {
        val deferred = CompletableDeferred<Result<Any?>>()
        val thread = ActionThread {
            // runCatching keeps the block's failure, so getOrThrow rethrows it to the caller.
            deferred.complete(runCatching { block() })
        }.also { it.start() }
        return try {
            val completed = withTimeoutOrNull(timeoutMillis) { deferred.await() }
                ?: throw DriveTimeoutException("Google Drive availability call timed out after ${timeoutMillis}ms")
            completed.getOrThrow()
        } finally {
            // On a timeout or a caller cancellation the worker thread is interrupted. A call that
            // has already finished is left alone.
            if (!deferred.isCompleted) {
                thread.interrupt()
            }
        }
    }
}
