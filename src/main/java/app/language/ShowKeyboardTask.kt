package app.language

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/** Focuses the input field and opens the soft keyboard for it (posted once the sheet is laid out). */
class ShowKeyboardTask(val kind: Int, private val input: EditText, private val host: Activity) : Runnable {
    override fun run() {
        if (host.isFinishing) return
        input.requestFocus()
        val imm = host.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT)
    }
}
