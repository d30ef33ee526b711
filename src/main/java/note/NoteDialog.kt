package note

import ai.file.model.AiFile
import android.app.Activity
import android.view.View
import android.widget.TextView
import app.click.ActionClickHandler
import app.click.ViewClickHandler
import app.util4.setThrottledClickListener
import app.ui2.BaseBottomSheetDialog
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.file.note.NoteOptionsPopup

/**
 * Shows the note of one page. Its edit button opens the note editor, its more button the
 * delete/edit popup; a chosen option closes the sheet.
 */
class NoteDialog(val activity: Activity, val aiFile: AiFile?) :
    BaseBottomSheetDialog(activity), NoteOptionsPopup.OnNoteOptionListener {

    override fun getLayoutId(): Int = R.layout.dialog_page_note

    override fun setupBeforeContent() {}

    override fun setupAfterContent() {
        findViewById<TextView>(R.id.tv_page_note)?.text = aiFile?.note ?: ""
        findViewById<View>(R.id.iv_page_note_edit)?.setThrottledClickListener(600L, ViewClickHandler(this, 3))
        findViewById<View>(R.id.iv_page_note_more)?.setThrottledClickListener(600L, ActionClickHandler(this, 1))
    }

    override fun onOptionSelected() {
        dismiss()
    }
}
