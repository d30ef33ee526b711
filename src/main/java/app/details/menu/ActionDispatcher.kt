/*
 * Runs one of many unrelated one-shot actions behind a single (Any?) -> Any? function. The
 * constructor's kind picks the branch, target is cast to the type that branch needs, and the
 * argument is read only by kinds 2, 5 and 7.
 */
package app.details.menu

import android.content.Intent
import app.setting.sync.SettingFragment
import app.util4.AnalyticsLogger
import analytics.EventLogger
import pdf.scanner.scannerapp.free.pdfscanner.home.setting.ScanSettingsActivity
import pdf.scanner.scannerapp.free.pdfscanner.home.tools.ElleLorSingleSelectActivity

/**
 * A target of the wrong type for its kind throws ClassCastException when invoked, not when
 * constructed.
 */
class ActionDispatcher(val target: Any, val kind: Int) : (Any?) -> Any? {
    override fun invoke(p0: Any?): Any? {
        return when (kind) {
0 -> (target as app.details.menu.DismissDialog).dismiss()
1 -> (target as pdf.scanner.scannerapp.free.pdfscanner.drive.SyncHomeActivity).onBackPressed()
// Deletes every sync_snapshot_meta row whose google_id equals the target string, using the
// connection passed in. The finally block closes the statement even when binding or stepping
// throws.
2 -> { val txn = (p0 as androidx.sqlite.SQLiteConnection).prepare("DELETE FROM sync_snapshot_meta WHERE google_id = ?"); try { txn.bindText(1, target as String); txn.step(); kotlin.Unit } finally { txn.close() } }
3 -> target as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.blur.b_2
4 -> run { EventLogger.log("permissions", "storage_dialog_cancel_save"); (target as app.ui.dialog.SaveDialog).dismiss() }
5 -> com.inmobi.media.hc_2.a((target as com.inmobi.media.ic_2), (p0 as com.inmobi.media.X_2))
6 -> (target as app.dialog.FeedbackDialog).dismiss()
// Works as a predicate: it is true only when the document's uuid is in the target set.
7 -> (target as java.util.HashSet<String>).contains((p0 as app.sync.manifest.Document).uuid)
8 -> (target as subscribe.BaseSubscribeActivity).restorePurchase()
9 -> {
    val context = (target as SettingFragment).activity
    // activity is null once the fragment is detached, and then the branch does nothing.
    if (context != null) {
        context.startActivity(Intent(context, ScanSettingsActivity::class.java))
    }
    kotlin.Unit
}
10 -> run {
    AnalyticsLogger.logTools("tools_click_signature")
    val context = target as androidx.fragment.app.FragmentActivity
    val intent = Intent(context, ElleLorSingleSelectActivity::class.java)
    intent.putExtra("from_source", 4)
    context.startActivity(intent)
}
else -> (target as app.debug.ui.FullScreenDebugDialog).dismissAllowingStateLoss()
        }
    }
}
