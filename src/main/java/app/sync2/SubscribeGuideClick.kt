/*
 * Kind 0 inserts a SyncAccount on the given connection through the snapshot DAO. Any other kind,
 * when isPbIod holds, opens GuideSubscribeActivity from the debug fragment's activity and then
 * calls finishActivity on that fragment.
 */
package app.sync2

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import app.iap.IapRepo
import app.sync4.SyncAccount
import androidx.sqlite.SQLiteConnection
import pdf.scanner.scannerapp.free.pdfscanner.subscribe.GuideSubscribeActivity
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugSubscriptionFragment

class SubscribeGuideClick(private val kind: Int, private val owner: Any, private val payload: Any) : Function1<Any, Any> {
    override fun invoke(it: Any): Any {
        when (kind) {
            0 -> {
                val _connection = it as SQLiteConnection
                (owner as SyncSnapshotDao_Impl).__insertAdapterOfSyncAccount.insert(_connection, payload as SyncAccount)
                return Unit
            }
            else -> {
                val activity = owner as FragmentActivity
                // When isPbIod is false nothing happens, not even finishActivity.
                if (IapRepo.getInstance(activity).isPbIod()) {
                    val fg = payload as DebugSubscriptionFragment
                    // If the fragment has no activity, no screen is started, yet finishActivity
                    // below still runs.
                    fg.activity?.let { ctx ->
                        val requestCode = GuideSubscribeActivity.defaultRequestCode
                        ctx.startActivity(
                            Intent(ctx, GuideSubscribeActivity::class.java).apply {
                                putExtra("rb_isfi", false)
                            }
                        )
                    }
                    fg.finishActivity()
                }
                return Unit
            }
        }
    }
}
