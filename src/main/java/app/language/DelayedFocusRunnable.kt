package app.language

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/**
 * Posted on a name or search field once its screen is up: focuses the field and opens the soft
 * keyboard for it. Kind 0 is the only kind the callers use.
 */
class DelayedFocusRunnable(val kind: Int, val editText: EditText, val activity: Activity) : Runnable {
    override fun run() {
        if (activity.isFinishing || activity.isDestroyed) return
        editText.requestFocus()
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }
}
