package app.lifecycle

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.d_2
import androidx.lifecycle.r_2
import rd.u_2
import java.util.Stack

@SuppressLint("StaticFieldLeak")
internal object ActivityTracker : d_2, Application.ActivityLifecycleCallbacks {

    internal val pendingActions = arrayListOf<() -> Unit>()
    internal val lifecycleActions = arrayListOf<() -> Unit>()
    /**
     * Activities in creation order, with destroyed ones removed. The top is the newest activity
     * still alive.
     */
    internal val activityStack = Stack<Activity>()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activityStack.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activityStack.remove(activity)
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    /**
     * Nothing here clears pendingActions, so an action stays queued and runs again on later
     * events. lifecycleActions is not run here.
     */
    override fun r(owner: r_2) {
        // Runs every pending action on this lifecycle event
        for (action in u_2.e0(pendingActions) as Iterable<*>) {
            (action as () -> Unit).invoke()
        }
    }
}
