/*
 * Provides a lifecycle that is always resumed and never ends. Adding an observer calls its onStart
 * and onResume at once with a shared owner, and removing does nothing.
 */
package coil.request

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

object GlobalLifecycle : Lifecycle() {

    val owner = GlobalLifecycleOwner()

    override fun addObserver(observer: LifecycleObserver) {
        // Other observer types get IllegalArgumentException; onCreate is never called.
        require(observer is DefaultLifecycleObserver) {
            "$observer must implement androidx.lifecycle.DefaultLifecycleObserver."
        }
        observer.onStart(owner)
        observer.onResume(owner)
    }

    override fun removeObserver(observer: LifecycleObserver) {
        // Do nothing.
    }

    override val currentState: State
        get() = State.RESUMED

    override fun toString(): String {
        return "coil.request.GlobalLifecycle"
    }
}

/**
 * The owner handed to observers; its lifecycle is GlobalLifecycle itself.
 */
class GlobalLifecycleOwner : LifecycleOwner {
    override val lifecycle: Lifecycle
        get() = GlobalLifecycle
}
