package app.sync2

import androidx.fragment.app.l_2
import app.iap.IapRepo
import app.strings.ResourceStrings
import app.sync4.SyncLegacyBaseline
import app.util4.AnalyticsLogger
import database.b_2
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugSubscriptionFragment
import pdfexport.sizedialog.FileSizeDialog

/**
 * Each kind expects its own owner and payload types. A kind paired with the wrong objects fails
 * with a ClassCastException at the cast.
 */
class ActionHandler(private val kind: Int, private val owner: Any, private val payload: Any) : Function1<Any, Any> {
    override fun invoke(it: Any): Any {
        when (kind) {
            0 -> {
                val _connection = it as b_2
                (owner as SyncSnapshotDao_Impl).__insertAdapterOfSyncLegacyBaseline.d(_connection, payload as SyncLegacyBaseline)
                return Unit
            }
            1 -> {
                val dialog = owner as FileSizeDialog
                val mode = dialog.sizeAdapter?.selectedSize
                val modeName = mode?.let { name ->
                    ResourceStrings.englishLabelForMode(name, payload as l_2).lowercase()
                }
                // With no selected size, modeName is null and the event name ends in "null".
                AnalyticsLogger.logShare("share_filesize_click_$modeName")
                dialog.handleExportClick()
                return Unit
            }
            else -> {
                val activity = owner as l_2
                val ins = IapRepo.getInstance(activity)
                if (ins.isPbIod()) {
                    // Listeners are reset only after the purchase type changes, and the fragment
                    // finishes last.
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
