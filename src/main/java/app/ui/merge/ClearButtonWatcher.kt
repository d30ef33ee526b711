/*
 * Keeps the merge-name fragment's clear button in step with its input field. After each edit the
 * button is shown only when the field holds text, and the fragment's empty-name message is hidden.
 */
package app.ui.merge

import android.text.Editable
import android.text.TextWatcher
import android.view.View

class ClearButtonWatcher(private val fragment: MergeNameFragment) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        // Reads the fragment's own field rather than s, so a null field counts as empty.
        if (fragment.inputField?.text?.isNotEmpty() == true) {
            fragment.clearButton?.visibility = View.VISIBLE
        } else {
            fragment.clearButton?.visibility = View.INVISIBLE
        }
        fragment.emptyView?.visibility = View.GONE
    }
}
