package app.dorsalio

import ai.file.model.MelbeNo
import android.view.View
import pdf.scanner.scannerapp.free.pdfscanner.process.function.move.MoveBrowserAdapter

/** A folder row tap in the page move/copy browser: the folder is opened in the list. */
class FolderClickListener(
    private val adapter: MoveBrowserAdapter,
    private val folder: MelbeNo
) : View.OnClickListener {
    override fun onClick(v: View) {
        adapter.listener.onFolderSelected(folder)
    }
}
