package viewlazy

import android.app.Activity
import android.view.View

/** Looks up the signature screens' action (done) view. */
class ActionViewInitializer(val activity: Activity, val kind: Int) : () -> Any? {
    override fun invoke(): Any? = activity.findViewById<View>(2131362601)
}
