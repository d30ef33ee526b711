package clicks

import android.view.View
import app.util4.AnalyticsLogger
import pdf.scanner.scannerapp.free.pdfscanner.process.sign.AddSignatureActivity

/** Undo on the add-signature screen: the last stroke is taken back. */
class UndoClickListener(val target: Any, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        (target as AddSignatureActivity).signaturePad.undo()
        AnalyticsLogger.logSignature("addsignature_undo")
    }
}
