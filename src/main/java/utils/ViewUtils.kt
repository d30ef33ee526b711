package utils

import android.view.View
import app.util4.setThrottledClickListener

/** Click and delay helpers for the signature screens. */
object ViewUtils {
    /** A throttled click (600 ms) that hands the clicked view to [action]. */
    @JvmStatic
    fun onClick(action: (View) -> Any?, view: View) {
        view.setThrottledClickListener(block = action)
    }

    @JvmStatic
    fun runDelayed(view: View, delayMillis: Long, action: Runnable) {
        view.postDelayed(action, delayMillis)
    }
}
