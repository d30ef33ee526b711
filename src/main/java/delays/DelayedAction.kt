package delays

import pdf.scanner.scannerapp.free.pdfscanner.process.sign.SignatureActivity

/** Runs after a signature was placed: the container is laid out again with the new sticker on top. */
class DelayedAction(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        (target as SignatureActivity).rlSignatureContainer.requestLayout()
    }
}
