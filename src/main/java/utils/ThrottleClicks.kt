package utils

import android.view.View
import app.util4.setThrottledClickListener

/** Sets [action] as the view's click listener, throttled by the interval kept in the view's tag. */
fun throttleClicksWithViewTag(action: (View) -> Any?, view: View) {
    view.setThrottledClickListener(block = action)
}
