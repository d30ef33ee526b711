/*
 * Opens the document options popup on the row's more button, wired to a MoreOptionsListener for
 * this document. The holder must be a SearchResultAdapter.DocumentViewHolder.
 */
package app.melbeno.ui

import ai.document.actions.AiDocumentPopup
import ai.file.model.AiDocument
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class FolderMenuClickListener(
    private val adapter: SearchResultAdapter,
    private val item: AiDocument,
    private val holder: RecyclerView.ViewHolder
) : View.OnClickListener {
    override fun onClick(v: View) {
        val activity = adapter.activity
        val listener = MoreOptionsListener(activity, item)
        AiDocumentPopup(activity, (holder as SearchResultAdapter.DocumentViewHolder).moreButton, listener)
    }
}
