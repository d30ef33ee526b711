package app.importer

import importer.ImportSource
import pdf.scanner.scannerapp.free.pdfscanner.process.file.MelbeNoActivity

/**
 * Joins a folder screen to a PDF import that is already running: when that import ends, the
 * progress dialog closes and the folder is shown again with the new document.
 */
class PdfImportListener(private val activity: MelbeNoActivity) : ImportSource {
    override fun onStart() {}

    override fun onEnd() {
        activity.runOnUiThread {
            activity.reloadList()
            activity.reloadMelbeNo(activity, false)
        }
    }
}
