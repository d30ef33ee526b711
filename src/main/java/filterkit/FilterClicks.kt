package filterkit

import android.view.View
import ai.file.model.AiDocument
import app.util4.AnalyticsLogger
import filtertype.FilterType2
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterActivity

/** The pencil beside the title renames the document being made. */
class RenameClick(private val activity: FilterActivity, private val document: AiDocument) : View.OnClickListener {
    override fun onClick(v: View?) {
        val dialog = app.sync12.RenameAiDocumentDialog()
        dialog.document = document
        // The document being made keeps its new name until Done saves it.
        dialog.listener = object : app.sync12.RenameAiDocumentDialog.RenameDocumentListener {
            override fun onRenamed(document: AiDocument, newName: String) {
                document.displayName = newName
                activity.titleView?.text = newName
            }
        }
        dialog.showDialog(activity.supportFragmentManager)
        AnalyticsLogger.logFilter("filter_rename_click")
    }
}
