/*
 * Serves as one function object for three unrelated callbacks: inserting snapshot blob rows
 * through a DAO adapter, handling a signature delete tap, and closing a debug subscription screen.
 * The owner and arg values are cast inside the branch chosen by kind, so a pair that does not
 * match that branch throws ClassCastException only when invoke runs.
 */
package app.sync2

import androidx.fragment.app.FragmentActivity
import app.callbacks5.Listener
import app.iap.IapRepo
import app.util4.AnalyticsLogger
import androidx.sqlite.SQLiteConnection
import app.sync4.SyncSnapshotBlob
import pdf.scanner.scannerapp.free.pdfscanner.process.sign.SignatureAdapter
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugSubscriptionFragment

// Shared callback; [kind] selects which action runs.
class ClickHandler(val kind: Int, val owner: Any, val arg: Any) : (Any?) -> Any? {
    override fun invoke(p1: Any?):Any?{
        return when (kind) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                (owner as SyncSnapshotDao_Impl).__insertAdapterOfSyncSnapshotBlob.insert(p1 as SQLiteConnection, arg as List<SyncSnapshotBlob>)
                Unit
            }
            1 -> {
                val adapter = owner as SignatureAdapter
                val sigName = arg as String
                // The listener is notified before the analytics event is logged under a fixed
                // name.
                adapter.listener.onSignDeleteClick(sigName)
                AnalyticsLogger.logSignature("signature_delete")
                Unit
            }
            else -> {
                // Any kind other than 0 or 1 reaches this branch, for example kind 7, and nothing
                // happens unless isPbIod is true.
                val iap = IapRepo.getInstance(owner as FragmentActivity).isPbIod
                if (iap) {
                    IapRepo.getInstance(owner as FragmentActivity).defaultPurchaseType =
                        1
                    // Each registered purchase listener is told to close before the fragment
                    // finishes its activity.
                    for (listener: Listener in IapRepo.getInstance(owner as FragmentActivity).purchaseListeners) {
                        listener.onClose()
                    }
                    (arg as DebugSubscriptionFragment).finishActivity()
                }
                Unit
            }
        }
    }
}
