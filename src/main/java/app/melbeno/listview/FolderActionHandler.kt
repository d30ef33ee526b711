/*
 * Forwards the three callbacks of a folder popup to the host for one folder: onEdit opens the move
 * screen, onDelete renames and onShare deletes the folder.
 */
package app.melbeno.listview

import ai.document.actions.PopupMenu
import ai.file.model.MelbeNo

class FolderActionHandler(
    private val host: MelbeNoListViewInterface,
    private val folder: MelbeNo
) : PopupMenu.PopupMenuCallback {

    override fun onEdit() {
        host.openMoveMelbeNo(folder)
    }

    override fun onDelete() {
        host.renameMelbeNo(folder)
    }

    override fun onShare() {
        host.onDeleteFolder(folder)
    }
}
