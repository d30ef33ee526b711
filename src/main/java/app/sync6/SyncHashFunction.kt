/*
 * Packs three single-argument functions into one callable chosen by caseIndex: case 0 formats a
 * Byte as two lowercase hex digits, case 1 passes a B_2 to n_2.c, and any other index tests a
 * selection item.
 */
package app.sync6

import app.melbeno.listview.FolderSelection
import com.moloco.sdk.internal.n_2
import com.moloco.sdk.internal.ortb.model.B_2

/** Single-argument lambdas merged into one class; [caseIndex] selects the body. */
internal class SyncHashFunction(private val caseIndex: Int) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        when (caseIndex) {
            0 -> return "%02x".format(value as Byte)
            1 -> {
                val model = value as B_2?
                return if (model != null) n_2.c(model) else n_2.c(n_2.a.value as B_2)
            }
            else -> {
                val item = value as FolderSelection.SelectionItem
                // True only for a selected item whose type is 2.
                return item.type == 2 && item.selected
            }
        }
    }
}
