/*
 * Shows a bottom sheet of actions for a selection of documents and adapts its layout to how many
 * there are. setupAfterContent looks up its views and gives each of four action views a throttled
 * click handler. It then shows the single-file row with that file's name when there is exactly one
 * document, or the combine option for any other count. Every view lookup is null-safe, so a layout
 * that lacks an id just skips that view.
 */
package app.sync12

import pdf.scanner.scannerapp.free.pdfscanner.R
import ai.file.model.AiDocument
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.melbeno.listview.MelbeNoListViewInterface
import analytics.EventLogger
import app.details.menu.MoreMenuClickHandler
import app.details.menu.MoreMenuCommandHandler
import app.details.menu.MoreMenuDispatchHandler
import app.details.menu.MoreMenuOptionHandler
import app.ui2.BaseActivity
import app.ui2.BaseBottomSheetDialog
import app.util4.setThrottledClickListener

class MergeSelectionDialog(
    activity: BaseActivity,
    val documents: List<AiDocument>,
    val listener: MelbeNoListViewInterface
) : BaseBottomSheetDialog(activity, R.style.BottomSheetTheme) {

    override fun getLayoutId(): Int = R.layout.list_merge_preview_mode

    override fun setupBeforeContent() {}

    override fun setupAfterContent() {

        val singleContainer =
            findViewById<View>(R.id.singleSelectionContainer)

        val fileNameText =
            findViewById<AppCompatTextView>(R.id.fileDetailsDisplayName)

        val fileIcon =
            findViewById<View>(R.id.fileDetailsIcon)

        val combineLayout =
            findViewById<View>(R.id.optionMergeImagestoAPdf1)

        val sharePagesLayout =
            findViewById<View>(R.id.optionMergeDocuments)
        // All four handlers get the same 600L throttle argument and this dialog. They are attached
        // before the visibility switch below, so views that end up hidden keep their handlers.
        sharePagesLayout?.setThrottledClickListener(600L, MoreMenuClickHandler(this, 4))

        val saveTemplateLayout =
            findViewById<View>(R.id.optionMergeDocumentTemplates)
        saveTemplateLayout?.setThrottledClickListener(600L, MoreMenuDispatchHandler(this, 4))

        singleContainer?.setThrottledClickListener(600L, MoreMenuCommandHandler(this, 7))

        combineLayout?.setThrottledClickListener(600L, MoreMenuOptionHandler(this, 9))

        // An empty list also takes the else branch: size 0 is not 1, so the combine option shows
        // and merge_show is logged.
        if (documents.size == 1) {
            singleContainer?.visibility = View.VISIBLE
            fileNameText?.visibility = View.VISIBLE
            fileIcon?.visibility = View.VISIBLE
            combineLayout?.visibility = View.GONE

            val doc = documents.first()

            fileNameText?.text = doc.displayName

        } else {
            singleContainer?.visibility = View.GONE
            fileNameText?.visibility = View.GONE
            fileIcon?.visibility = View.GONE
            combineLayout?.visibility = View.VISIBLE
            EventLogger.logEvent("merge", "merge_show")
        }
    }

    /**
     * Declares remove, share, save and merge callbacks for a selection; the dialog's own listener
     * property is a MelbeNoListViewInterface, not this type.
     */
    interface MergeSelectionListener {

        fun onItemRemoved(document: AiDocument)

        fun onShareRequested(documents: List<AiDocument>)

        fun onSaveRequested(documents: List<AiDocument>)

        fun onMergeRequested(documents: List<AiDocument>)
    }
}
