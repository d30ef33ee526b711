/*
 * When the name dialog confirms, importFile is run on the main thread with the name and the picked
 * folder, and a result with a positive folderId is shown as the new place in the picker.
 */
package app.dorsalio

import ai.file.model.MelbeNo
import app.cachefile.CacheFlags
import app.data.FileDataRepo
import app.sync12.NewNameInputDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import pdf.scanner.scannerapp.free.pdfscanner.process.function.move.MoveMelbeNoActivity

/** Creates the named folder inside folder from the move-folder picker and opens it there. */
class MoveFolderListener(private val activity: MoveMelbeNoActivity, private val folder: MelbeNo) : NewNameInputDialog.NameConfirmListener {
    override fun onNameConfirmed(name: String) {
        activity.launch(Dispatchers.Main) {
            val newFolder = FileDataRepo.getInstance(activity).importFile(activity, name, folder)
            // A result with a folderId of zero or less changes nothing.
            if (newFolder.folderId > 0) {
                // Topping the stack makes the new folder the target that moveFolderJob peeks for
                // the move.
                activity.folderStack.add(newFolder)
                activity.updateViews()
                CacheFlags.getInstance().dirty = true
            }
        }
    }
}
