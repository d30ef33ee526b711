/*
 * Three actions sit behind one Function1, chosen by kind. Kind 0 deletes one MelbeNo row on
 * connection p1. Kind 1 builds ad info from a Moloco publisher payload and reports a completed
 * rewarded video to the listener in target. Any other kind handles a problem picked in a
 * ScanAskDialog.
 */
package app.ellelor

import ai.file.model.MelbeNo
import androidx.sqlite.SQLiteConnection
import app.util4.AnalyticsLogger
import app.context.ScanAskDialog
import app.context.ScanAskTracker
import com.moloco.sdk.internal.publisher.PublisherPayload
import com.moloco.sdk.internal.publisher.RewardedListener
import com.moloco.sdk.publisher.MolocoAd
import com.moloco.sdk.publisher.createAdInfo

// Shared callback; [kind] selects which action runs.
public class MelbeNoCallbacks(
    public val kind: Int,
    public val target: Any?,
    public val arg: Any?
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        return when (kind) {
        0 -> {
        val _connection: SQLiteConnection = p1 as SQLiteConnection
        (target as MelbeNoDaoImpl2).__deleteAdapterOfMelbeNo.handle(_connection, arg as MelbeNo)
        Unit
      }
      1 -> {
        val payload: PublisherPayload = arg as PublisherPayload
        // Only the payload's ad unit id is used to build the MolocoAd passed to the listener.
        val adInfo: MolocoAd = createAdInfo(payload.adUnitId)
        (target as RewardedListener).onRewardedVideoCompleted(adInfo)
      }
      else -> {
        val dialog: ScanAskDialog = target as ScanAskDialog
        // The dialog is dismissed first, but its anchorView and callback are still read
        // afterwards, so both must remain usable after dismiss.
        dialog.dismiss()
        val problem: String = arg as String
        ScanAskTracker.show(dialog.anchorView, 2, 0, problem, 4)
        // A positive result is reported to the dialog's callback before the click is logged under
        // scan_ask_click_problem.
        dialog.callback.onResult(true)
        AnalyticsLogger.logScanAsk("scan_ask_click_problem")
      }
    }
    }
}
