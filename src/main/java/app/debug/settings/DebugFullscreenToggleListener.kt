/*
 * Mirrors a checkbox into the config provider's fsislEnabled flag and saves it under "dpb_fsisl",
 * keeping the live flag and the stored preference in step on every change.
 */
package app.debug.settings

import android.widget.CompoundButton
import androidx.appcompat.app.a.DebugAdActivity
import app.language.AppPreferences
import ads.AdConfigProvider

class DebugFullscreenToggleListener(private val activity: DebugAdActivity) :
    CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        val configProvider = AdConfigProvider.getInstance(activity)
        configProvider.fsislEnabled = isChecked
        AppPreferences.getInstance(configProvider.context)
            .putBoolean("dpb_fsisl", isChecked)
    }
}
