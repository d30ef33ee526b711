package app.tasks2

import com.google.android.gms.tasks.Task
import java.util.concurrent.CancellationException
import kotlinx.coroutines.suspendCancellableCoroutine

/** Suspends until this task completes. */
suspend fun <TResult> Task<TResult>.await(): TResult {
    // Fast path
    if (isComplete) {
        // Same order as ContinuationListener: a non-null exception is thrown before isCanceled is consulted.
        val e = exception
        return if (e == null) {
            if (isCanceled) {
                throw CancellationException("Task $this was cancelled normally.")
            } else {
                result
            }
        } else {
            throw e
        }
    }

    // DirectExecutor makes the listener run on the thread that calls it.
    return suspendCancellableCoroutine { cont ->
        addOnCompleteListener(DirectExecutor, ContinuationListener(cont))
    }
}
