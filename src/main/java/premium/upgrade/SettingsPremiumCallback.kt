/*
 * Picks one of three outcomes for the settings screen's premium check, based on the upgrade
 * helper's mode. In-app mode marks premium state true, dialog mode starts PremiumCheckCoroutine in
 * the activity's scope, and any other mode marks it false. The subscribed argument is not read.
 */
package premium.upgrade

import billing.ResultListener
import kotlinx.coroutines.launch
import pdf.scanner.scannerapp.free.pdfscanner.home.setting.SettingActivity

class SettingsPremiumCallback(
    private val owner: SettingsUpgradeGate,
    private val activity: SettingActivity,
    private val activity2: SettingActivity
) : ResultListener {
    override fun onResult(subscribed: Boolean) {
        val gate = owner
        val scopeActivity = activity
        val settingActivity = activity2

        // In-app mode is checked first, so if both mode checks were true the dialog branch would
        // not run.
        if (gate.getUpgradeHelper().isInAppMode()) {
            gate.updatePremiumState(true)
        } else if (gate.getUpgradeHelper().isDialogMode()) {
            // Calling launch on the activity requires SettingActivity to be a CoroutineScope, so
            // the coroutine lives as long as that scope.
            scopeActivity.launch(
                block = PremiumCheckCoroutine(gate, settingActivity)
            )
        } else {
            gate.updatePremiumState(false)
        }
    }
}
