/*
 * Dispatches one of six click or callback actions, chosen by the kind code fixed at construction.
 * Each branch casts owner and the argument to the types it expects, so a mismatched type throws
 * ClassCastException at the cast. Kind 0 starts a manual sync from the sync home screen after a
 * network check. Kind 1 forwards an error object to the owner's a method. Kinds 2 to 4 handle a
 * dialog discard, a dialog close and a free-trial purchase, and any other kind opens the tools
 * bottom sheet.
 */
package app.actions

import android.view.View
import androidx.lifecycle.lifecycleScope
import analytics.EventLogger
import app.data.AccountCache
import app.permission.NotificationPermission
import restore.RestoreDialog
import app.sync.CommitMode
import app.sync.SyncRunPolicy
import app.sync.network.DriveStatus
import app.sync.network.NetworkGate
import app.ui.callback.DismissDialog
import app.ui.callback.FeatureBottomSheet
import com.moloco.sdk.internal.publisher.j0_2
import kotlinx.coroutines.launch
import pdf.scanner.scannerapp.free.pdfscanner.drive.SyncHomeActivity
import pdf.scanner.scannerapp.free.pdfscanner.subscribe.GuideSubscribeActivity
import subscribe.BaseSubscribeActivity
import ui.home.HomeToolsFragment

class ActionHandler(private val owner: Any?, private val kind: Int) : Function1<Any?, Unit> {

    override fun invoke(it: Any?) {

        when (kind) {
            0 -> {
                it as View
                val activity = owner as SyncHomeActivity

                val gateResult = NetworkGate.isActiveNetworkAllowed(
                    activity,
                    DriveStatus.SYNC_HOME_UI
                )
                // When the gate rejects the active network, only a toast is shown; neither the
                // permission request nor the sync runs.
                if (!gateResult) {
                    val message = activity.getString(2131952080)
                    FeatureFlags.showToast(message)
                    return
                }

                NotificationPermission.requestNotificationPermission(activity, 7097)

                val accountCache = AccountCache.Companion.getInstance(activity)
                val isDisabled = accountCache.isDisabled()

                val sync4Mode = CommitMode.Full
                // The restore-only policy is built from the account cache's disabled flag and is
                // what ManualSync receives.
                val commitPolicy = SyncRunPolicy.Factory.forRestoreOnly(isDisabled)

                // The sync runs in the activity's lifecycle scope, so it is cancelled when the
                // activity is destroyed.
                activity.lifecycleScope.launch { ManualSync(activity, commitPolicy).run() }
            }
            1 -> {
                val error = it as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.c_2
                val listener = owner as j0_2
                listener.a(error)
            }
            2 -> {
                it as View
                val dialog = owner as RestoreDialog
                // The discard listener is notified before the dialog is dismissed, and the click
                // is logged last.
                dialog.discardListener.onDiscard()
                dialog.dismiss()
                EventLogger.logEvent("fail_ask", "FailAsk_click_discard")
            }
            3 -> {
                it as View
                val dialog = owner as DismissDialog
                dialog.dismiss()
            }
            4 -> {
                it as View
                EventLogger.logEvent("vip_home", "vip_buy_click")
                val activity: BaseSubscribeActivity = owner as GuideSubscribeActivity
                // The purchase starts with the plan id the activity reports for its free trial,
                // after the click is logged.
                activity.startPurchase(activity.getFreeTrialPlanId())
            }
            else -> {
                it as View
                val fragment = owner as HomeToolsFragment
                // If the fragment is no longer attached to an activity, the sheet is not shown.
                val activity = fragment.activity ?: return
                FeatureBottomSheet.Factory.create(
                    activity,
                    "tools",
                    null,
                ).show()
            }
        }
        return
    }
}
