package app.ocr

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import app.sync12.NameInputDialog
import app.sync12.NewNameInputDialog

/** Posted once a name dialog is shown (kind 3): its name field gets focus, all selected, and the keyboard. */
class ShowKeyboardRunnable(private val target: Any, private val kind: Int) : Runnable {
    override fun run() {
        val field: EditText = when (target) {
            is NameInputDialog -> target.nameInput
            is NewNameInputDialog -> target.nameInput
            is EditText -> target
            else -> null
        } ?: return
        field.requestFocus()
        field.selectAll()
        val imm = field.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.showSoftInput(field, InputMethodManager.SHOW_IMPLICIT)
    }
}
