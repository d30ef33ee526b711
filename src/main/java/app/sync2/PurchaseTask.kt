/*
 * Picks one of three actions by kind. Kind 0 inserts a list of SyncSnapshotMeta rows on the given
 * connection. Kind 1 hands its arguments to ub_2.a. Any other kind offers a choice of two purchase
 * error codes when isPbIod holds.
 */
package app.sync2

import android.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import app.debug.ui.PurchaseErrorChoiceListener
import app.iap.IapRepo
import app.sync4.SyncSnapshotMeta
import com.inmobi.media.Ej
import com.inmobi.media.Jg_2
import com.inmobi.media.ub_2
import androidx.sqlite.SQLiteConnection
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugSubscriptionFragment

class PurchaseTask(private val kind: Int, private val owner: Any, private val payload: Any) : Function1<Any?, Any?> {
    override fun invoke(it: Any?): Any? {
        when (kind) {
            0 -> {
                val _connection = it as SQLiteConnection
                (owner as SyncSnapshotDao_Impl).__insertAdapterOfSyncSnapshotMeta.insert(_connection, payload as List<SyncSnapshotMeta>)
                return Unit
            }
            1 -> {
                // Only this branch returns a value other than Unit, and only here may the argument
                // be null.
                return ub_2.a(owner as ub_2, payload as Jg_2, it as Ej?)
            }
            else -> {
                val activity = owner as FragmentActivity
                val ins = IapRepo.getInstance(activity)
                if (ins.isPbIod()) {
                    val s = arrayOf<CharSequence>("ERROR_CODE_PURCHASE_FAILED", "ERROR_CODE_PURCHASE_GOOGLE_ERROR")
                    AlertDialog.Builder(activity).apply {
                        setTitle("订阅支付选项")
                        // The first code starts checked, and PurchaseErrorChoiceListener receives
                        // the pick along with the activity and the debug fragment.
                        setSingleChoiceItems(s, 0, PurchaseErrorChoiceListener(activity, payload as DebugSubscriptionFragment))
                    }.create().show()
                }
                return Unit
            }
        }
    }
}
