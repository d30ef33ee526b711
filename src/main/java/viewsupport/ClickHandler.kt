package viewsupport

import android.view.View
import app.util4.AnalyticsLogger
import pdf.scanner.scannerapp.free.pdfscanner.process.sign.AddSignatureActivity

/** Redo on the add-signature screen: the last undone stroke is put back. */
class ClickHandler(val target: Any, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        (target as AddSignatureActivity).signaturePad.restore()
        AnalyticsLogger.logSignature("addsignature_restore")
    }
}
