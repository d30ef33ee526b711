package app.schedule

import android.os.Handler
import android.os.Looper

/** Runs a short task on the main thread after [delayMillis] ms; the task itself is its handle. */
object Scheduler {
    private val handler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun schedule(delayMillis: Int, task: Runnable): Runnable {
        handler.postDelayed(task, delayMillis.toLong())
        return task
    }
}
