/*
 * Handles the popup menu callbacks for one melbeNo inside FileSearchActivity. onEdit starts the
 * move screen only for a folder without nested entries, and otherwise shows a toast and logs the
 * refusal. onDelete opens a rename dialog that renames through FileDataRepo, sets the cache dirty
 * flag and reruns the search. onShare uploads the folder, then offers a delete dialog.
 */
package app.melbeno.ui

import pdf.scanner.scannerapp.free.pdfscanner.R
import ai.document.actions.PopupMenu
import ai.file.model.MelbeNo
import android.content.Intent
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.cachefile.CacheFlags
import app.clicklisteners.SyncDeleteDialog
import app.clicklisteners.uploadFolders
import app.data.FileDataRepo
import app.sync12.RenameMelbeNoDialog
import app.util4.AnalyticsLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import pdf.scanner.scannerapp.free.pdfscanner.process.function.move.MoveMelbeNoActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.function.search.FileSearchActivity

class MelbeNoMoreClickListener(
    private val activity: FileSearchActivity,
    private val melbeNo: MelbeNo
) : PopupMenu.PopupMenuCallback {

    override fun onEdit() {
        // Only folders without nested AI folders can be moved
        if (melbeNo.melbeNoList.isEmpty()) {
            val intent = Intent(activity, MoveMelbeNoActivity::class.java)
            // The folder id travels under the "e_fi" key, which the receiving activity has to read
            // with the same key.
            intent.putExtra("e_fi", melbeNo.folderId)
            activity.startActivity(intent)
            return
        }
        // Reached only when melbeNo has nested entries.
        Toast.makeText(activity, activity.getString(R.string.can_not_move_folder_has_ai_folder), Toast.LENGTH_LONG).show()
        AnalyticsLogger.instance.logCommon("copy_moveto", "move_second_failed")
    }

    override fun onDelete() {
        val factory = FileDataRepo.getInstance(activity).findFolderByPath(melbeNo.dirPath)

        // Falls back to the repository root folder when no folder matches melbeNo's dirPath.
        val dialog = RenameMelbeNoDialog.FolderDialogFactory.create(factory?:FileDataRepo.getInstance(activity).rootFolder, melbeNo, object:
            RenameMelbeNoDialog.RenameFolderListener {
            override fun onRenamed(renameMelbeNo: MelbeNo, newName: String) {
                FileDataRepo.getInstance(activity).renameFolder(renameMelbeNo, newName)
                CacheFlags.getInstance().dirty = true
                // The search runs after the rename and the dirty flag, so the results list
                // reflects the new name.
                activity.performSearch()
            }
        })
        dialog.showDialog(activity.getSupportFragmentManager())

    }

    override fun onShare() {
        activity.lifecycleScope.launch {
            val pushed = uploadFolders(activity, melbeNo)
            // uploadFolders suspends, so the activity may have finished in the meantime, and the
            // dialog is shown only while it is still alive.
            if (!activity.isFinishing && !activity.isDestroyed) {
                SyncDeleteDialog.Creator.createAndShow(activity, pushed, activity.getString(
                    R.string.toast_file_deleted), object : SyncDeleteDialog.ResultListener {
                    override fun onResult(isPermanent: Boolean) {
                        // Deletion runs on the main dispatcher once the user chooses between
                        // permanent and non-permanent removal.
                        activity.launch(Dispatchers.Main) {
                            deleteMelbeNo(activity, melbeNo, isPermanent)
                        }
                    }
                }).show()
            }
        }
    }
}
