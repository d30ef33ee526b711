/*
 * Handles the rename dialog's result by setting the document's display name, reloading the
 * activity and updating its title view.
 */
package app.filter.ui

import ai.file.model.AiDocument
import app.sync12.RenameAiDocumentDialog
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterActivity

class AiDocumentRenameListener(
    private val activity: FilterActivity
) : RenameAiDocumentDialog.RenameDocumentListener {

    override fun onRenamed(renameAiDocument: AiDocument, newName: String) {
        renameAiDocument.displayName = newName
        activity.loadDocument()
        // Skipped when the title view is null.
        activity.titleView?.text = newName
    }
}
