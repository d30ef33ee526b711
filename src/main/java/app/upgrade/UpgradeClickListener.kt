package app.upgrade

import android.view.View
import app.data.AppSettings
import app.util4.AnalyticsLogger
import app.util4.buildUpdateEventKey
import flags.UpgradeFlags
import premium.upgrade.ConfigManager

/** The update sheet's buttons: 4 "update", 5 close. */
class UpgradeClickListener(private val dialog: UpgradeDialog, private val kind: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        if (kind == 4) {
            UpgradeFlags.shown = true
            val info = dialog.upgradeInfo
            if (info != null) {
                // major is true only for label "A". A null info is still passed to the check.
                info.major = dialog.label == "A"
            }
            dialog.upgradeCheck.startCheck(dialog.hostContext, info)
            AnalyticsLogger.logPopup(buildUpdateEventKey(dialog, "update_click"))
            // Variant "A" stores "newversion"; any other variant stores "majorupdate".
            val label = if (dialog.label == "A") "newversion" else "majorupdate"
            AppSettings.getInstance(dialog.hostContext).setUpckKey(label)
            dialog.listener?.onConfirmed()
            dialog.dismiss()
        } else {
            // The close callback runs first, then the close click is reported, and the dialog is
            // dismissed last.
            dialog.listener?.onClose()
            val manager = ConfigManager.getInstance()
            manager.ensureInitialized()
            manager.config.factory.getEventListener().onEvent(dialog)
            dialog.dismiss()
        }
    }
}
