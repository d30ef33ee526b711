/*
 * Runs one of two deferred actions picked by tag, casting target and argument to the types that
 * tag expects. Tag 0 passes a string result to a load task's listener, and any other tag shows an
 * ad in an activity.
 */
package app.dispatch

import app.ads2.BaseStatusBarActivity
import app.callbacks3.FailureListenerAdapter
import upgrade.AdController

public class ActionRunnable(val tag: Int, val target: Any, val argument: Any) :
    Runnable {
    override fun run() {
        when (tag) {
            0-> {
                val task = target as LoadTask<String>
                (argument as String).let { task.callback.owner.listener.onResult(it) }
            }
            else-> {
                (target as BaseStatusBarActivity).let {
                    (argument as AdController).let { adManager ->
                        if (!it.isDestroyed && !it.isFinishing)
                            // This is reached only while the activity is neither destroyed nor
                            // finishing, so no ad is shown into a closing screen. Show failures go
                            // to an adapter that wraps the controller.
                            adManager.getAdHelper().showIn(
                                it,
                                FailureListenerAdapter(
                                    adManager
                                )
                            )
                    }
                }
            }
        }
    }
}
