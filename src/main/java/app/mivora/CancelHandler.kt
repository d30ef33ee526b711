package app.mivora

import android.graphics.Bitmap
import kotlinx.coroutines.CancellableContinuation

// Removes the waiting continuation from the task once it is cancelled.
class CancelHandler(
    val task: MivoRaTask,
    val job: CancellableContinuation<Bitmap?>
) : (Throwable?) -> Unit {
    /**
     * The argument is ignored, and the waiter is removed whatever its value.
     */
    override fun invoke(t: Throwable?) {
        task.listeners.remove(job)
    }
}
