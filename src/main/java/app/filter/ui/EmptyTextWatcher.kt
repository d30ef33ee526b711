/*
 * Keeps the host fragment's confirm and clear buttons in step with the text. After each edit,
 * blank input dims and disables confirm and hides clear; any other text restores both.
 */
package app.filter.ui

import android.text.Editable
import android.text.TextWatcher
import android.view.View

class EmptyTextWatcher(private val host: TextInputFragment) : TextWatcher {
    override fun beforeTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

    override fun onTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

    override fun afterTextChanged(editable: Editable?) {
        // Trimming makes whitespace-only text count as empty. A null editable becomes the string
        // "null", so it counts as non-empty.
        val isEmpty = editable.toString().trim().isEmpty()
        if (isEmpty) {
            host.confirmButton?.alpha = 0.5f
            host.confirmButton?.isEnabled = false
            host.clearButton?.visibility = View.GONE
        } else {
            host.confirmButton?.alpha = 1.0f
            host.confirmButton?.isEnabled = true
            host.clearButton?.visibility = View.VISIBLE
        }
    }
}
