package adapterclicks

import pdf.scanner.scannerapp.free.pdfscanner.process.sign.SignatureAdapter

/** A tap on a saved signature: it is placed on the page. */
class SelectClickAction(val kind: Int, val adapter: SignatureAdapter, val path: String) : (Any?) -> Unit {
    override fun invoke(view: Any?) {
        adapter.listener.onSignatureSelected(path)
    }
}
