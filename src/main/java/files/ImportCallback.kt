package files

import ai.file.model.AiDocument
import app.melbeno.sync.HomeFragment
import app.util4.PageEventListener
import importer.ImportSource
import pdf.scanner.scannerapp.free.pdfscanner.R

/**
 * Reports a document imported from the system picker to the files tab: page progress while the
 * pages are written, then the reloaded list, or an error when nothing could be read.
 */
class ImportCallback(private val fileTab: HomeFragment) : PageEventListener, ImportSource {

    override fun onStart() {
        fileTab.onPdfImportProgress(0, 0)
    }

    override fun onEnd() {}

    override fun onPageSizeChanged(width: Int, height: Int) {
        fileTab.onPdfImportProgress(width, height)
    }

    override fun onPageLoaded(page: AiDocument?) {
        val context = fileTab.context ?: return
        fileTab.reloadMelbeNo(context, false)
    }

    override fun onPageSelected(cachePage: Int) {}

    override fun onPageReset() {
        fileTab.onPdfImportError(R.string.core_import_failed)
    }
}
