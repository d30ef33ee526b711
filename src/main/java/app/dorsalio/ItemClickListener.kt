package app.dorsalio

import ai.file.model.AiDocument
import android.view.View
import pdf.scanner.scannerapp.free.pdfscanner.process.function.move.MoveBrowserAdapter

/** A document row tap in the page move/copy browser: the document is the chosen target. */
class ItemClickListener(
    private val kind: Int,
    private val adapter: MoveBrowserAdapter,
    private val file: AiDocument
) : View.OnClickListener {
    override fun onClick(v: View) {
        (adapter.listener as MoveBrowserAdapter.FileSelectListener).onFileSelected(file)
    }
}
