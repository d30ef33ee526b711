/*
 * Shows a bottom sheet of actions for one AiDocument and hands the tapped action to a
 * FileDetailsListener. setupAfterContent wires eight views, found by id, to handler objects that
 * each get this dialog as their target. The handlers in this package for rename, anti, edit and
 * option call the listener, dismiss the dialog and log an event. Every row uses a 600 ms click
 * throttle, and the title view shows the document's displayName.
 */
package app.details.menu

import android.app.Activity
import android.view.View
import android.widget.TextView
import ai.file.model.AiDocument
import pdf.scanner.scannerapp.free.pdfscanner.R
import photopreview.ImportClickListener
import photopreview.OptionClickListener
import photopreview.SettingsClickListener
import app.ellelor.TaggedLambda
import app.ui2.BaseBottomSheetDialog
import app.util4.setThrottledClickListener

class AiDocumentDialog(activity: Activity, aiDocument: AiDocument, callback: FileDetailsListener) : BaseBottomSheetDialog(activity, R.style.BottomSheetDialogStyle) {
    /**
     * Both fields are set in init. The handler objects reach callback through this dialog, so it
     * has to stay readable from them.
     */
    val aiDocument: AiDocument
    val callback: FileDetailsListener

    override fun getLayoutId(): Int = R.layout.ai_document_dialog

    override fun setupBeforeContent() {
    }

    override fun setupAfterContent() {
        // Each view is looked up as nullable and wired only if found, so a layout without a given
        // id just lacks that action.
        val rename = findViewById<View?>(R.id.rename)
        if (rename != null) {
            rename.setThrottledClickListener(600L, ActionLambda(this, 0))
        }

        val anti = findViewById<View?>(R.id.anti)
        if (anti != null) {
            anti.setThrottledClickListener(600L, DialogLambda(this, 0))
        }

        val edit = findViewById<View?>(R.id.edit)
        if (edit != null) {
            edit.setThrottledClickListener(600L, SheetLambda(this, 0))
        }

        val sort = findViewById<View?>(R.id.sort)
        if (sort != null) {
            sort.setThrottledClickListener(600L, SettingsClickListener(this, 1))
        }

        val move = findViewById<View?>(R.id.move)
        if (move != null) {
            move.setThrottledClickListener(600L, ImportClickListener(this, 1))
        }

        val delete = findViewById<View?>(R.id.delete)
        if (delete != null) {
            delete.setThrottledClickListener(600L, OptionClickListener(this, 2))
        }

        val option = findViewById<View?>(R.id.option)
        if (option != null) {
            // OptionLambda kind 0 calls onSort, dismisses the dialog and logs
            // file_details_more_sort, while the sort row above goes through SettingsClickListener.
            option.setThrottledClickListener(600L, OptionLambda(this, 0))
        }

        val open = findViewById<View?>(R.id.open)
        if (open != null) {
            open.setThrottledClickListener(600L, TaggedLambda(this, 2))
        }

        // The title is taken from displayName each time the content is set up.
        val title = aiDocument.displayName

        val titleView = findViewById<TextView?>(R.id.title)
        if (titleView != null) {
            titleView.text = title
        }

    }

    init {
        this.aiDocument = aiDocument
        this.callback = callback
    }

    /**
     * Receives the chosen action. The handlers in this package call it before dismissing, and the
     * rename row always passes false to onRename.
     */
    interface FileDetailsListener {
        fun onRename(showDialog: Boolean)
        fun onSort()
        fun onAnti()
        fun onDetails()
        fun onOpen()
        fun onMove()
        fun onDelete()
        fun onEdit()
        /** The "view by" item: the page order dialog. */
        fun onViewByClick()
    }
}
