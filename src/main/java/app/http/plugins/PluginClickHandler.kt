package app.http.plugins

import analytics.EventLogger
import android.view.View
import app.permission.MediaPermissions
import app.ui.dialog.SaveSettingsDialog

/**
 * Click actions of permission sheets; [kind] picks the action.
 * Kind 3: the save sheet's "go to settings" opens the app's settings page.
 */
class PluginClickHandler(val target: Any, val kind: Int) : (View) -> Unit {
    override fun invoke(view: View) {
        when (kind) {
            3 -> {
                EventLogger.logEvent("permissions", "storage_set_open_save")
                val dialog = target as SaveSettingsDialog
                MediaPermissions.openAppSettings(dialog.activity, dialog.mode)
                dialog.dismiss()
            }
        }
    }
}
