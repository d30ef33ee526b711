/*
 * Runs a suspending Drive call on the IO dispatcher and retries it with backoff when an
 * IOException looks recoverable. Each failure in runWithRetry passes ordered checks: storage-full
 * or transient errors are rethrown, an unavailable service becomes SyncIOException, non-retryable
 * errors end the loop, and only the rest use the retry budget. isRetryable judges the error from
 * its HTTP status or classify(), and exponentialBackoff sizes each wait.
 */
package drive.retry

import app.sync.errors.LegacyAbsenceState
import app.sync.errors.RemoteSessionUnavailableException
import app.sync.errors.SyncIOException
import app.sync.errors.classify
import app.sync.errors.isLocalStorageFull
import app.sync.errors.isTransient
import failure.PermanentIOException
import com.google.api.client.http.HttpResponseException
import java.io.IOException
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

internal class DriveRetry(val service: () -> Any?) {

    suspend fun <T> runWithRetry(operation: () -> String, block: suspend () -> T): T {
        return withContext(Dispatchers.IO) {
            var transientRetriesRemaining = MAX_TRANSIENT_RETRIES
            var result: T
            while (true) {
                try {
                    result = block()
                    break
                } catch (exception: IOException) {
                    // Throws if the coroutine was cancelled, so a cancellation is not turned into
                    // a retry or a wrapped error.
                    coroutineContext.ensureActive()
                    if (exception.isLocalStorageFull() || exception.isTransient()) throw exception
                    // Any result other than true, including null, counts as the service being
                    // unavailable.
                    if (service() != true) {
                        throw SyncIOException(exception.message ?: "sync3 network unavailable", exception)
                    }

                    val finalFailure = exception is PermanentIOException || !isRetryable(exception)
                    if (finalFailure) {
                        // Non-HTTP errors and 401 responses become
                        // RemoteSessionUnavailableException; other HTTP statuses propagate
                        // unchanged.
                        throw if (exception !is HttpResponseException || exception.statusCode == HTTP_UNAUTHORIZED) {
                            RemoteSessionUnavailableException(exception)
                        } else {
                            exception
                        }
                    }

                    // The budget starts at 4, so the fifth retryable failure throws and block runs
                    // at most five times.
                    transientRetriesRemaining--
                    if (transientRetriesRemaining < 0) {
                        throw RemoteSessionUnavailableException(exception)
                    }
                    delay(exponentialBackoff(MAX_TRANSIENT_RETRIES - transientRetriesRemaining))
                }
            }
            result
        }
    }

    /**
     * HTTP 408, 429, any 5xx, or a 403 whose body names a rate limit is retryable; other
     * exceptions are retryable only when classified as TransportUnavailable.
     */
    private fun isRetryable(exception: IOException): Boolean {
        return when (exception) {
            is HttpResponseException -> exception.statusCode in RETRYABLE_HTTP_CODES ||
                exception.statusCode in 500..599 ||
                (exception.statusCode == HTTP_FORBIDDEN && (exception.content ?: "").let { error ->
                    error.contains("rateLimitExceeded", ignoreCase = true) ||
                        error.contains("userRateLimitExceeded", ignoreCase = true)
                })
            else -> exception.classify() == LegacyAbsenceState.TransportUnavailable
        }
    }

    // Doubling delay with random jitter of up to half the delay, capped at MAX_DELAY_MS
    private fun exponentialBackoff(attempt: Int): Long {
        var delayMs =
            (BASE_DELAY_MS shl (attempt - 1)).coerceAtMost(MAX_DELAY_MS)
        if (delayMs > MIN_JITTER_WINDOW_MS) {
            // At attempt 1 the 500 ms base gains 0 to 250 ms, giving 500 to 750 ms; at attempt 4
            // the 4000 ms base reaches at most 6000 ms.
            delayMs += Random.nextLong(delayMs / 2 + MIN_JITTER_WINDOW_MS)
        }
        return delayMs.coerceAtMost(MAX_DELAY_MS)
    }

    private companion object {
        const val MAX_TRANSIENT_RETRIES = 4
        const val BASE_DELAY_MS = 500L
        const val MAX_DELAY_MS = 8_000L
        const val MIN_JITTER_WINDOW_MS = 1L
        const val HTTP_UNAUTHORIZED = 401
        const val HTTP_FORBIDDEN = 403
        val RETRYABLE_HTTP_CODES = setOf(408, 429)
    }
}
