package app.melbeno.ui

import ai.file.model.AiDocument
import android.view.View
import pdf.scanner.scannerapp.free.pdfscanner.process.file.AiDocumentActivity

/** A tap on a document found by the search: opens its page grid. */
class DocumentOpenClickListener(
    private val adapter: SearchResultAdapter,
    private val document: AiDocument
) : View.OnClickListener {
    override fun onClick(v: View) {
        AiDocumentActivity.AiDocumentActivityCompanion.start(adapter.activity, document.docId)
    }
}
