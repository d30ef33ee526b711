/*
 * Adds observer to the dispatcher's observers while the owner's lifecycle is at or above
 * targetState and removes it when it drops below, running the dispatcher's callback after each
 * change. On ON_DESTROY it calls removeObserver instead, without running the callback.
 */
package app.view

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Lifecycle.State
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleStateObserver(
    private val dispatcher: IterableHelper,
    private val targetState: State,
    private val observer: NativeAd2
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Only CREATED, STARTED and RESUMED map to an event; any other targetState gives null,
        // which no event matches, so the observer is never added.
        val eventTriggeringStateReached = when(targetState) {
            State.CREATED -> Lifecycle.Event.ON_CREATE
            State.STARTED -> Lifecycle.Event.ON_START
            State.RESUMED -> Lifecycle.Event.ON_RESUME
            else -> null
        }
        val subscriptions = dispatcher.callback
        val observers = dispatcher.observers
        if (event == eventTriggeringStateReached) {
            observers.add(observer)
            subscriptions.run()
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            dispatcher.removeObserver(observer)
        } else if (event == Lifecycle.Event.downFrom(targetState)) {
            observers.remove(observer)
            subscriptions.run()
        }
    }
}
