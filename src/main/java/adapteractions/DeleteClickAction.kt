/*
 * Forwards a saved signature's delete tap, with its file path, to the adapter's listener, then
 * logs a signature_delete event; the clicked view is ignored.
 */
package adapteractions

import app.util4.AnalyticsLogger
import pdf.scanner.scannerapp.free.pdfscanner.process.sign.SignatureAdapter

/** The delete button of a saved signature. */
class DeleteClickAction(val kind: Int, val adapter: SignatureAdapter, val path: String) : (Any?) -> Unit {
    override fun invoke(view: Any?) {
        adapter.listener.onSignDeleteClick(path)
        AnalyticsLogger.logSignature("signature_delete")
    }
}
