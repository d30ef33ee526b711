/*
 * Combines two unrelated actions in one function object, chosen by branch. With branch 0 it runs
 * the DAO's update adapter on the connection passed in; otherwise it handles a sync click on the
 * settings screen. For the click, owner must be a FragmentActivity and payload a SettingFragment,
 * and the passed value is ignored.
 */
package app.ellelor

import pdf.scanner.scannerapp.free.pdfscanner.R
import ai.file.model.AiDocument
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.sqlite.SQLiteConnection
import app.actions.FeatureFlags
import app.data.AccountCache
import app.setting.sync.ManualSyncCoroutine
import app.setting.sync.SettingFragment
import app.sync.SyncRunPolicy
import app.sync.network.DriveStatus
import app.sync.network.NetworkGate
import app.util4.AnalyticsLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DocumentSyncLambda(
    // 0: update a document on the given connection; otherwise: handle the sync button click
    private val branch: Int,
    private val owner: Any,
    private val payload: Any,
) : (Any) -> Any? {

    override operator fun invoke(value: Any): Any? = when (branch) {
        0 -> {
            (owner as AiDocumentDaoImpl).updateAdapter.handle(value as SQLiteConnection, payload as AiDocument)
            Unit
        }
        else -> {
            val activity = owner as FragmentActivity
            val instance = AccountCache.getInstance(activity)
            // With no allowed network it only shows a toast and logs the no-network event; no sync
            // is launched.
            if (!NetworkGate.isActiveNetworkAllowed(activity, DriveStatus.SETTINGS_UI)) {
                FeatureFlags.showToast(activity.getString(R.string.setting_gopro_nonet))
                AnalyticsLogger.logSettings("setting_sync2_click_nonet")
            } else {
                val isDisabled = instance.isDisabled
                val forRestoreOnly = SyncRunPolicy.Factory.forRestoreOnly(isDisabled)
                val sparkFutureLay = (payload as SettingFragment).viewLifecycleOwner.lifecycleScope
                val ioDispatcher = Dispatchers.IO
                // The sync runs on Dispatchers.IO in the fragment's view lifecycle scope, so it is
                // cancelled when that view is destroyed.
                sparkFutureLay.launch(ioDispatcher, block = ManualSyncCoroutine(activity, forRestoreOnly))
                AnalyticsLogger.logSettings(
                    "setting_sync2_click_" + if (isDisabled) "start" else "close"
                )
            }
            Unit
        }
    }
}
