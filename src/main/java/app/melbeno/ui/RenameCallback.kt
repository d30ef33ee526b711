/*
 * Responds to a finished rename dialog by renaming the document through FileDataRepo, marking the
 * shared cache dirty and rerunning the search on the activity.
 */
package app.melbeno.ui

import ai.file.model.AiDocument
import app.cachefile.CacheFlags
import app.data.FileDataRepo
import app.sync12.RenameAiDocumentDialog
import pdf.scanner.scannerapp.free.pdfscanner.process.function.search.FileSearchActivity

class RenameCallback(val activity: FileSearchActivity) : RenameAiDocumentDialog.RenameDocumentListener {

    override fun onRenamed(renameAiDocument: AiDocument, newName: String) {
        val mFileDataRepo = FileDataRepo.getInstance(activity)
        mFileDataRepo.renameDocument(renameAiDocument, newName)
        CacheFlags.getInstance().dirty = true
        FileSearchActivity.DEFAULT_FILTER
        activity.performSearch()
    }

}
