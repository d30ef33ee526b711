/*
 * Keeps NameInputDialog's controls in step with its input text. After each edit, the clear button
 * is shown for non-empty text and made INVISIBLE, which keeps its space, when empty. The error
 * view is hidden on every change.
 */
package app.sync12

import android.text.Editable
import android.text.TextWatcher
import android.view.View

class NameTextWatcher(val owner: NameInputDialog) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        val str = owner.nameInput?.text
        if (str != null && str.length > 0) {
            owner.clearButton?.visibility = View.VISIBLE
        } else {
            owner.clearButton?.visibility = View.INVISIBLE
        }
        owner.errorView?.visibility = View.GONE
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
