package app.language

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Posted keyboard actions on a text field; kind 0 hides the soft keyboard, any other kind shows it.
 */
class HideKeyboardRunnable(
    private val kind: Int,
    private val view: View,
    private val activity: Activity
) : Runnable {
    override fun run() {
        val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        if (kind == 0) {
            manager.hideSoftInputFromWindow(view.windowToken, 0)
        } else {
            view.requestFocus()
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }
}
