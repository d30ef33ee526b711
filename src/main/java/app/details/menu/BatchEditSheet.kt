/*
 * A confirmation sheet whose texts can be replaced before it is shown. initView copies each
 * non-empty title, subtitle and button label over the layout's defaults, and it reveals the footer
 * only when footerText is set. Clicks go to separate dispatcher objects that receive the sheet,
 * and the outcome reaches the caller through batchDocument.
 */
package app.details.menu

import android.graphics.Color
import android.view.View
import android.widget.TextView
import pdf.scanner.scannerapp.free.pdfscanner.R

class BatchEditSheet : app.ui2.BaseDialogFragment() {
    override fun getLayoutId(): Int = R.layout.dialog_batch_edit

    override fun initView(view: View, activity: androidx.fragment.app.FragmentActivity) {
        view.findViewById<View>(R.id.btn_yes).setOnClickListener(BatchEditClickListener(0, this))
        view.findViewById<View>(R.id.btn_cancel).setOnClickListener(ClickDispatcher(this, 0))
        view.findViewById<View>(R.id.tv_footer).setOnClickListener(ai.document.actions.ViewClickDispatcher(this, 1))
        // Null or empty strings keep the layout's own text. Only initView writes these values into
        // the views, so setting them after the view is built does not update it.
        if (!title.isNullOrEmpty()) view.findViewById<TextView>(R.id.tv_title).text = title
        if (!subtitle.isNullOrEmpty()) view.findViewById<TextView>(R.id.tv_content).text = subtitle
        if (!negativeLabel.isNullOrEmpty()) view.findViewById<TextView>(R.id.btn_cancel).text = negativeLabel
        if (!positiveLabel.isNullOrEmpty()) view.findViewById<TextView>(R.id.btn_yes).text = positiveLabel
        // The title colour is forced to black whether or not a custom title was given.
        view.findViewById<TextView>(R.id.tv_title).setTextColor(Color.BLACK)
        if (!footerText.isNullOrEmpty()) {
            view.findViewById<TextView>(R.id.tv_footer).apply { text = footerText; visibility = View.VISIBLE }
        }
    }

    var batchDocument: BatchDocument? = null
    var negativeLabel: String? = null
    var positiveLabel: String? = null
    var subtitle: String? = null
    var title: String? = null
    var footerText: String? = null

    /** The footer link: closes the sheet and tells the listener it was dismissed. */
    fun close() {
        // With no listener attached, the sheet still dismisses.
        batchDocument?.onDismissed()
        dismissAllowingStateLoss()
    }

    /** The yes button's label (set before showing). */
    var normalText: String?
        get() = positiveLabel
        set(value) { positiveLabel = value }

    /** The cancel button's label (set before showing). */
    var retryText: String?
        get() = negativeLabel
        set(value) { negativeLabel = value }

    /** Told what the user chose; [activity] is the batch edit screen the sheet belongs to. */
    interface BatchDocument {
        /**
         * May be null; the cancel handler then skips clearing the cache and finishing, and only
         * dismisses the sheet.
         */
        val activity: androidx.fragment.app.FragmentActivity?
        fun onNormalClicked()
        fun onCountdownOrError()
        fun onCancelRequested()
        fun onDismissed()
    }
}
