/*
 * Handles the purchase check result for the settings screen and does nothing unless subscribed is
 * true. A gate that has already purchased shows a resource string as a toast through the remote
 * upgrade config. Otherwise, in-app mode runs the helper's launcher. Dialog mode installs a
 * PurchaseSuccessHandler and starts UpgradeDialogCoroutine with the config version.
 */
package premium.upgrade

import billing.ResultListener
import handlers.PurchaseSuccessHandler
import kotlinx.coroutines.launch
import pdf.scanner.scannerapp.free.pdfscanner.home.setting.SettingActivity
import premiumflow.PremiumFlowListener
import upgrade.UpgradeDialogCoroutine

class SettingsPurchaseCallback(
    private val owner: SettingActivity.SettingsGate,
    private val activity: SettingActivity,
    private val activity2: SettingActivity
) : ResultListener {
    override fun onResult(subscribed: Boolean) {
        // This assignment compiles only because SettingActivity.SettingsGate is a
        // SettingsUpgradeGate.
        val gate: SettingsUpgradeGate = owner
        val settingActivity = activity
        val scopeActivity = activity2
        if (subscribed) {
            if (gate.hasPurchased()) {
                // The message text is loaded from the activity's resources by its numeric id.
                val m = settingActivity.getString(2131952126)
                val configManager = ConfigManager.getInstance()
                // ensureInitialized is called before reading remoteConfig and again before reading
                // appContext.
                configManager.ensureInitialized()
                val upgradeConfig = configManager.remoteConfig.upgradeConfig
                val contextManager = ConfigManager.getInstance()
                contextManager.ensureInitialized()
                upgradeConfig.showToast(contextManager.appContext, m)
            } else if (gate.getUpgradeHelper().isInAppMode()) {
                val helper = gate.getUpgradeHelper()
                try {
                    // A null launcher does nothing, and an exception from launch is printed and
                    // swallowed so the settings screen continues.
                    helper.launcher?.launch()
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            } else if (gate.getUpgradeHelper().isDialogMode()) {
                // The handler is set before the dialog starts, so a purchase made from the dialog
                // is routed through the gate.
                gate.getUpgradeHelper().purchaseHandler = PurchaseSuccessHandler(gate)
                ConfigManager.getInstance()
                val helper = gate.getUpgradeHelper()
                val listener = PremiumFlowListener(gate)
                if (helper.isDialogMode()) {
                    val version = helper.getConfigVersion()
                    // The coroutine runs in activity2's scope, while the dialog is built with
                    // activity.
                    scopeActivity.launch(
                        block = UpgradeDialogCoroutine(settingActivity, version, helper, listener, gate)
                    )
                }
            }
        }
    }
}
