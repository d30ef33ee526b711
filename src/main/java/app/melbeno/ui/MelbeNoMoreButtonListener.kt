/*
 * Opens the folder popup menu on the row's more button, passing whether melbeNo has no nested
 * entries and a MelbeNoMoreClickListener for the choices. The holder must be a FolderViewHolder.
 */
package app.melbeno.ui

import ai.document.actions.PopupMenu
import ai.file.model.MelbeNo
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class MelbeNoMoreButtonListener(
    private val adapter: SearchResultAdapter,
    private val melbeNo: MelbeNo,
    private val holder: RecyclerView.ViewHolder
) : View.OnClickListener {
    override fun onClick(v: View) {
        val folderHolder = holder as SearchResultAdapter.FolderViewHolder
        val activity = adapter.activity
        PopupMenu(activity, folderHolder.moreButton, melbeNo.melbeNoList.isEmpty(), MelbeNoMoreClickListener(activity, melbeNo))
    }
}
