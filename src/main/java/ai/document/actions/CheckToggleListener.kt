/*
 * Handles a click on a page row in select mode: flips the item's selected flag, mirrors it on the
 * checkbox, then refreshes the activity's selected-count label, select-all box and selection UI.
 */
package ai.document.actions

import android.view.View
import pdf.scanner.scannerapp.free.pdfscanner.R

class CheckToggleListener(
        val item: AiDocumentAdapter.AiDocumentItem,
        val holder: AiDocumentAdapter.PhotoViewHolder,
        val adapter: AiDocumentAdapter
        ) : View.OnClickListener {

    override fun onClick(v:View) {
        item.selected = !item.selected

        holder.checkBox.isChecked = item.selected

        // Computed after the flag flips, so the select-all box reflects this click.
        val allSelected = adapter.areAllSelected()
        adapter.activity.also { imagePreviewActivity ->
            imagePreviewActivity.selectedCountView.text =
                    imagePreviewActivity.getString(
                            R.string.selected_suffix,
                            imagePreviewActivity.adapter.selectedCount.toString()
                    )
            imagePreviewActivity.selectAllBox.isChecked = allSelected
            imagePreviewActivity.refreshSelectionUi()
        }

    }
}
