package tasks

import app.util4.PdfImportState
import importer.ImportSource

/**
 * A PDF opened with the app is being copied into the import cache (TempImportPdfJob keeps the
 * flag in [PdfImportState]); [onLoaded] runs once the copy is done.
 */
object FileLoadState : ImportSource {
    @JvmStatic
    val isLoading: Boolean get() = PdfImportState.importing

    /** Setting it makes the running copy report its end here. */
    @JvmStatic
    var onLoaded: (() -> Unit)? = null
        set(value) {
            field = value
            PdfImportState.listener = this
        }

    override fun onStart() {}

    override fun onEnd() {
        onLoaded?.invoke()
    }
}
