/*
 * Kind 0 yields a new BaseInputConnection on the service's view, not a full editor; any other kind
 * yields the selection id, or 0L if either is null.
 */
package app.textinput

import android.view.inputmethod.BaseInputConnection
import text.selection.SelectionController

class InputConnectionSupplier(private val kind: Int, private val receiver: Any?) : () -> Any? {
    override operator fun invoke(): Any? = when (kind) {
        0 -> BaseInputConnection((receiver as TextInputService).view, false)
        else -> (receiver as SelectionController?)?.getSelectionId() ?: 0L
    }
}
