/*
 * A dialog fragment on dialog_ai_document whose yes and cancel buttons go to click handlers that
 * each receive the sheet itself. listener starts as null and is exposed as a plain Java field.
 */
package app.details.menu

import android.view.View
import pdf.scanner.scannerapp.free.pdfscanner.R

class AiDocumentSheet : app.ui2.BaseDialogFragment() {
    override fun getLayoutId(): Int = R.layout.dialog_ai_document

    override fun initView(view: View, activity: androidx.fragment.app.FragmentActivity) {
        view.findViewById<View>(R.id.btn_yes).setOnClickListener(AiDocumentClickListener(0, this))
        view.findViewById<View>(R.id.btn_cancel).setOnClickListener(TargetClickListener(this, 0))
    }

    @JvmField var listener: pdf.scanner.scannerapp.free.pdfscanner.process.file.AiDocumentActivity.SheetListener? =
        null
}
