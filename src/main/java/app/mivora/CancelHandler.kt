package app.mivora

import app.coroutine.CancellableWaiter
import app.ui.callbacks2.OneArgFunction

// Removes the waiting continuation from the task once it is cancelled.
class CancelHandler(
    val task: MivoRaTask,
    val job: CancellableWaiter
) : OneArgFunction {
    /**
     * The argument is ignored, and the waiter is removed whatever its value.
     */
    override fun invoke(t: Any?): Any? {
        task.listeners.remove(job)
        return Unit
    }
}
