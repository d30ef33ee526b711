package preview

import android.view.View
import androidx.fragment.app.FragmentActivity
import app.clicklisteners.ActionClickListener2
import app.ui2.BaseDialogFragment
import pdf.scanner.scannerapp.free.pdfscanner.R

/** The PDF preview's options: its button opens the document's PDF settings (page size, orientation). */
class ResponseDialog : BaseDialogFragment() {
    /** The screen that asked; the settings screen is started from it. */
    class Callback(val continuation: Any)

    var callback: Callback? = null

    override fun getLayoutId(): Int = R.layout.dialog_pdf_response

    override fun initView(view: View, activity: FragmentActivity) {
        view.findViewById<View>(R.id.pdf_response_settings).setOnClickListener(ActionClickListener2(this, 3))
    }
}
