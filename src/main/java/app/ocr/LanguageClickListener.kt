/*
 * Toggles one language row in the OCR language list. On flowType 2 it also shows the OCR-again
 * view only while the checked set differs from the languages the adapter started with.
 */
package app.ocr

import android.view.View

class LanguageClickListener(
    val adapter: OcrLanguageAdapter,
    val position: Int,
    val holder: OcrLanguageAdapter.LanguageViewHolder
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The flag is flipped in the data first, so the checkbox and the selection read below both
        // see the new state.
        adapter.items[position].checked = !adapter.items[position].checked
        holder.checkBox.isChecked = adapter.items[position].checked
        val selected = adapter.getSelectedLanguages()
        // An empty selection or one equal to the original languages counts as unchanged
        val unchanged = selected.isEmpty() ||
            (selected.size == adapter.selectedLanguages.size &&
                adapter.selectedLanguages.all { it in selected })
        // Example: starting from [EN], checking FR gives [EN, FR], sizes 2 versus 1, so the view
        // appears, and unchecking FR hides it again; other flow types leave the view alone.
        if (adapter.activity.flowType == 2) {
            if (unchanged) {
                adapter.activity.ocrAgainView.visibility = View.GONE
                return
            }
            adapter.activity.ocrAgainView.visibility = View.VISIBLE
        }
    }
}
