package app.tasks2

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

/** Resumes [continuation] when the listened-to [Task] completes. */
internal class ContinuationListener<TResult>(
    private val continuation: CancellableContinuation<TResult>
) : OnCompleteListener<TResult> {

    /**
     * The exception is checked before isCanceled, so a non-null exception always resumes with it,
     * even when isCanceled is also true.
     */
    override fun onComplete(task: Task<TResult>) {
        val exception = task.exception
        if (exception != null) {
            continuation.resumeWithException(exception)
            return
        }

        if (task.isCanceled) {
            // When isCanceled is true the coroutine is cancelled rather than resumed with a value.
            continuation.cancel(null)
        } else {
            continuation.resume(task.result)
        }
    }
}
