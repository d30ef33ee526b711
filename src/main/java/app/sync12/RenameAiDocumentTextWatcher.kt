/*
 * After each edit, the clear button is VISIBLE while the name field holds text and INVISIBLE
 * (keeping its layout space) when it is empty, and any error text is hidden.
 */
package app.sync12

import android.text.Editable
import android.text.TextWatcher
import android.view.View

class RenameAiDocumentTextWatcher(private val dialog: RenameAiDocumentDialog) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int){}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int){}

    override fun afterTextChanged(s: Editable?) {
        if (dialog.nameEditText?.text?.length ?: 0 > 0) {
            dialog.clearButton?.visibility = View.VISIBLE
        } else {
            dialog.clearButton?.visibility = View.INVISIBLE
        }
        dialog.errorText?.visibility = View.GONE
    }

}
