/*
 * Chooses by kind between inserting a list of SyncLegacyIdentity rows on the given connection
 * (kind 0) and, for any other kind, logging a file-size share click and then starting the dialog's
 * export.
 */
package app.sync2

import androidx.fragment.app.FragmentActivity
import app.strings.englishLabelForMode
import app.sync4.SyncLegacyIdentity
import app.util4.AnalyticsLogger
import androidx.sqlite.SQLiteConnection
import pdfexport.sizedialog.FileSizeDialog

class ShareClickTask(private val kind: Int, private val owner: Any, private val payload: Any) : Function1<Any, Any> {
    override fun invoke(it: Any): Any {
        when (kind) {
            0 -> {
                val _connection = it as SQLiteConnection
                (owner as SyncSnapshotDao_Impl).__insertAdapterOfSyncLegacyIdentity.insert(_connection, payload as List<SyncLegacyIdentity>)
                return Unit
            }
            else -> {
                val dialog = owner as FileSizeDialog
                val mode = dialog.sizeAdapter?.selectedSize
                val modeName = mode?.let { name ->
                    name.englishLabelForMode(payload as FragmentActivity).lowercase()
                }
                // A missing adapter or selection makes modeName null, so the event name ends in
                // "null". Otherwise it ends with the lowercased English label.
                AnalyticsLogger.logShare("share_filesize_click_$modeName")
                dialog.handleExportClick()
                return Unit
            }
        }
    }
}
