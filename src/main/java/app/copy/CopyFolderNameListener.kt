package app.copy

import app.cachefile.CacheFlags
import ai.file.model.MelbeNo
import app.data.FileDataRepo
import app.sync12.NewNameInputDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import pdf.scanner.scannerapp.free.pdfscanner.process.function.copy.CopyAiDocumentActivity

/**
 * Listener for the "create new folder" dialog inside the copy flow.
 * When the new folder is created, it is pushed onto the folder stack and the view is refreshed.
 */
class CopyFolderNameListener(
    private val activity: CopyAiDocumentActivity,
    private val parentFolder: MelbeNo
) : NewNameInputDialog.NameConfirmListener {

    override fun onNameConfirmed(name: String) {
        activity.launch(Dispatchers.Main) {
            val repo = FileDataRepo.getInstance(activity)
            val newFolder = repo.importFile(activity, name, parentFolder)
            // A folderId above zero means the folder was created; otherwise stack and view stay
            // unchanged.
            if (newFolder.folderId > 0) {
                // The new folder becomes the current destination before the view refreshes.
                activity.folderStack.add(newFolder)
                activity.refreshView()
                CacheFlags.getInstance().dirty = true
            }
        }
    }
}
