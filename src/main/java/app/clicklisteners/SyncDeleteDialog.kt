/*
 * A bottom sheet that asks how to delete a synced document and reports the choice through
 * ResultListener. deleteMode, which Creator sets as the inverse of hasCloudCopy, picks which view
 * group is shown and whether sync events are logged. Creator runs initContent before returning the
 * dialog, and showing it is left to the caller.
 */
package app.clicklisteners

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import app.ui2.BaseBottomSheetDialog
import app.util4.AnalyticsLogger

import pdf.scanner.scannerapp.free.pdfscanner.R

class SyncDeleteDialog(
    activity: Activity,
    val deleteMode: Boolean,
    val message: String?,
    val callback: ResultListener?
) : BaseBottomSheetDialog(activity, R.style.TransparentBottomSheetDialog) {

    override fun getLayoutId(): Int = R.layout.dialog_delete_sync

    override fun setupBeforeContent() = Unit

    override fun setupAfterContent() {
        if (deleteMode) {
            AnalyticsLogger.logSync("sync_delete_show")
        }
        // The two groups never show together: content in delete mode, confirm otherwise. In
        // confirm mode the title and message switch to the cloud-delete strings. In delete mode, a
        // null or empty message keeps the layout's text.
        findViewById<Group?>(R.id.groupContent)?.visibility = if (deleteMode) View.VISIBLE else View.GONE
        findViewById<Group?>(R.id.groupConfirm)?.visibility = if (deleteMode) View.GONE else View.VISIBLE

        if (!deleteMode) {
            findViewById<TextView?>(R.id.tvTitle)?.setText(R.string.delete_on_cloud)
            findViewById<TextView?>(R.id.tvMessage)?.setText(R.string.delete_on_cloud_description)
        } else {
            message?.takeIf { it.isNotEmpty() }?.let {
                findViewById<TextView?>(R.id.tvMessage)?.text = it
            }
        }

        findViewById<View?>(R.id.ivClose)?.setOnClickListener { close() }
        // A cancel reports false, while close() only calls dismiss(). Dismissing does not fire the
        // cancel listener, so closing sends no result.
        setOnCancelListener { callback?.onResult(false) }
        findViewById<View?>(R.id.btnOk)?.setOnClickListener { deleteConfirm() }
        findViewById<View?>(R.id.btnCancel)?.setOnClickListener { close() }
        findViewById<View?>(R.id.btnConfirm)?.setOnClickListener(SheetActionClickListener(this, 0))
        findViewById<View?>(R.id.btnDeleteAnyway)?.setOnClickListener(ActionClickListener(this, 0))
    }

    private fun deleteConfirm() {
        if (deleteMode) {
            AnalyticsLogger.logSync("sync_delete_not_sync")
        }
        // This is the only place this sheet's own handlers send true. The btnDeleteAnyway listener
        // sends false.
        callback?.onResult(true)
        dismiss()
    }

    private fun close() {
        if (deleteMode) {
            AnalyticsLogger.logSync("sync_delete_close")
        }
        dismiss()
    }

    object Creator {
        @JvmStatic
        fun createAndShow(
            activity: Activity,
            hasCloudCopy: Boolean,
            message: String?,
            callback: ResultListener
        ): SyncDeleteDialog {
            // Callers pass whether a cloud copy exists; only then is the cloud-delete choice offered.
            val dialog = SyncDeleteDialog(activity, !hasCloudCopy, message, callback)
            dialog.initContent()
            return dialog
        }
    }

    interface ResultListener {
        fun onResult(isDeleteAnyway: Boolean)
    }
}
