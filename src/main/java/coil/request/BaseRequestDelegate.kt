package coil.request

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.Job

/**
 * Observes [lifecycle] and cancels [job] once the lifecycle is destroyed.
 */
class BaseRequestDelegate(
    val lifecycle: Lifecycle,
    val job: Job,
) : RequestDelegate() {

    override fun start() {
        // Registration lasts until dispose, which lets onDestroy cancel the job.
        lifecycle.addObserver(this)
    }

    override fun dispose() {
        lifecycle.removeObserver(this)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // When the lifecycle is destroyed, cancel all work on the associated request.
        job.cancel(null)
    }
}

/**
 * Base of the request delegates: a lifecycle observer that a request starts and disposes.
 */
abstract class RequestDelegate : DefaultLifecycleObserver {
    abstract fun start()
    abstract fun dispose()
}
