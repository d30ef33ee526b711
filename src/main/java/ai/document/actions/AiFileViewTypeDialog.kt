/*
 * A bottom sheet that lets the user choose whether the first or the last page is on top.
 * setupBeforeContent reads the stored order into currentAiFileViewType, and setupAfterContent
 * wires the two radio buttons. Each button's check listener writes its SortOrder into that field,
 * and afterwards the button matching the stored value is checked. setupBeforeContent has to run
 * before setupAfterContent, because the when block reads the lateinit field.
 */
package ai.document.actions

import android.view.View
import android.widget.RadioButton
import app.ui.callbacks.ViewClickListener
import app.data.AppSettings
import app.ui2.BaseBottomSheetDialog
import document.SortOrder
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.file.AiDocumentActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.file.AiDocumentActivity.ViewTypeListener
import app.clicklisteners.SheetActionClickListener as ClickListener

class AiFileViewTypeDialog(
    activity: AiDocumentActivity,
    val listener: ViewTypeListener
) : BaseBottomSheetDialog(activity, R.style.DialogBottomSheet) {

    override fun setupAfterContent() {
        val previewTypeAsc = findViewById<RadioButton>(R.id.rb_first_on_top)
        val previewTypeDesc = findViewById<RadioButton>(R.id.rb_last_on_top)

        // The listeners are attached before the initial check, so checking the stored button also
        // runs its listener, which writes the same value back.
        previewTypeAsc?.setOnCheckedChangeListener(SwitchCheckListener(this, 0))
        previewTypeDesc?.setOnCheckedChangeListener(ViewTypeCheckListener(this, 0))

        when (currentAiFileViewType) {
            SortOrder.FIRST_ON_TOP -> previewTypeAsc?.isChecked = true
            SortOrder.LAST_ON_TOP -> previewTypeDesc?.isChecked = true
        }

        // Cancel only closes (ViewClickListener kind 3); apply stores the order (SheetActionClickListener kind 1).
        findViewById<View>(R.id.btn_cancel)?.setOnClickListener(ViewClickListener(this, 3))
        findViewById<View>(R.id.btn_apply)?.setOnClickListener(ClickListener(this, 1))
    }

    /**
     * Holds the pending choice until apply; reading it before setupBeforeContent throws
     * UninitializedPropertyAccessException.
     */
    lateinit var currentAiFileViewType: SortOrder

    override fun setupBeforeContent() {
        currentAiFileViewType = AppSettings.getInstance(context).getFirstOnTopType()
    }

    override fun getLayoutId(): Int = R.layout.dialog_file_view_type
}
