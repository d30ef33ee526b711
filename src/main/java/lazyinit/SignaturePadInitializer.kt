package lazyinit

import androidx.appcompat.app.a.SignaturePad
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.sign.AddSignatureActivity

/** Looks up the drawing pad of the add-signature screen. */
class SignaturePadInitializer(val activity: AddSignatureActivity, val kind: Int) : () -> Any? {
    override fun invoke(): Any? = activity.findViewById<SignaturePad>(R.id.signature_pad)
}
