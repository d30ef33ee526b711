/*
 * Bundles three unrelated actions behind one function object, with kind choosing the branch and
 * owner and payload cast to whatever that branch expects. Kind 0 inserts a SyncLegacyBaseline on
 * the connection passed in. Kind 1 logs a file-size share click before starting export. Any other
 * kind resets purchase state.
 */
package app.sync2

import androidx.fragment.app.FragmentActivity
import androidx.sqlite.SQLiteConnection
import app.iap.IapRepo
import app.strings.englishLabelForMode
import app.sync4.SyncLegacyBaseline
import app.util4.AnalyticsLogger
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugSubscriptionFragment
import pdfexport.sizedialog.FileSizeDialog

class ActionHandler(private val kind: Int, private val owner: Any, private val payload: Any) : Function1<Any, Any> {
    override fun invoke(it: Any): Any {
        when (kind) {
            0 -> {
                val _connection = it as SQLiteConnection
                (owner as SyncSnapshotDao_Impl).__insertAdapterOfSyncLegacyBaseline.insert(_connection, payload as SyncLegacyBaseline)
                return Unit
            }
            1 -> {
                val dialog = owner as FileSizeDialog
                val mode = dialog.sizeAdapter?.selectedSize
                val modeName = mode?.let { name ->
                    name.englishLabelForMode(payload as FragmentActivity).lowercase()
                }
                // If there is no adapter or nothing is selected, modeName is null and the event
                // name ends in "null".
                AnalyticsLogger.logShare("share_filesize_click_$modeName")
                dialog.handleExportClick()
                return Unit
            }
            else -> {
                val activity = owner as FragmentActivity
                val ins = IapRepo.getInstance(activity)
                // When isPbIod is false nothing happens. Otherwise the default purchase type is
                // set to 1 before listeners get onReset, and finishActivity is called last.
                if (ins.isPbIod()) {
                    ins.setDefaultPurchaseType(1)
                    for (l in ins.purchaseListeners) {
                        l.onReset()
                    }
                    (payload as DebugSubscriptionFragment).finishActivity()
                }
                return Unit
            }
        }
    }
}
