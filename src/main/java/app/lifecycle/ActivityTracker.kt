package app.lifecycle

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import java.util.Stack

@SuppressLint("StaticFieldLeak")
internal object ActivityTracker : DefaultLifecycleObserver, Application.ActivityLifecycleCallbacks {

    /** Run by BaseStatusBarActivity each time one of its windows gains focus. */
    internal val pendingActions = arrayListOf<(Activity) -> Unit>()
    /** Run each time the process comes to the foreground. */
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
     * Nothing here clears lifecycleActions, so an action stays queued and runs again each time the
     * process starts.
     */
    override fun onStart(owner: LifecycleOwner) {
        for (action in lifecycleActions.toList()) {
            action.invoke()
        }
    }
}
