/*
 * Opens the rename dialog for the filter screen's AI document inside the folder named by the
 * "el_pfi" intent extra, then logs the click.
 */
package app.filter.ui

import android.view.View
import app.data.FileDataRepo
import app.sync12.RenameAiDocumentDialog
import app.util4.AnalyticsLogger
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterActivity
import ai.file.model.AiDocument

class RenameClickListener(
    private val activity: FilterActivity,
    private val filterItem: AiDocument?
) : View.OnClickListener {
    override fun onClick(v: View) {
        val intent = activity.intent

        // Without the extra the id is 0, and the lookup then decides whether a folder is found.
        val folderId = intent.getLongExtra("el_pfi", 0L)
        val folder = FileDataRepo.getInstance(activity).findFolderById(folderId)
        // The dialog opens only when the folder is found and filterItem is non-null; otherwise the
        // click does nothing visible.
        folder?.let { currentFolder ->
            filterItem?.let { document ->
                val dialog = RenameAiDocumentDialog.DocumentDialogFactory.create(
                    currentFolder,
                    document,
                    AiDocumentRenameListener(activity)
                )
                dialog.showDialog(activity.supportFragmentManager)
            }
        }

        // The rename click is logged even when no dialog was shown.
        AnalyticsLogger.logFilter("filter_rename_click")
    }
}
