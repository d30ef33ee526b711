package app.tasks2

import com.google.android.gms.tasks.Task
import java.util.concurrent.CancellationException
import kotlinx.coroutines.suspendCancellableCoroutine

/** Suspends until this task completes. */
suspend fun <TResult> Task<TResult>.await(): TResult {
    // Fast path
    if (p()) {
        // Same order as ContinuationListener: a non-null m() is thrown before o() is consulted.
        val e = m()
        return if (e == null) {
            if (o()) {
                throw CancellationException("Task $this was cancelled normally.")
            } else {
                n()
            }
        } else {
            throw e
        }
    }

    // DirectExecutor makes the listener run on the thread that calls it.
    return suspendCancellableCoroutine { cont ->
        d(DirectExecutor, ContinuationListener(cont))
    }
}
