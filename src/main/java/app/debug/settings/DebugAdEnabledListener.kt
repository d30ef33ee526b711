/*
 * Mirrors a checkbox into the config provider's idEnabled flag and saves the same value under
 * "dpb_id", so the live flag and the stored preference change together on each toggle.
 */
package app.debug.settings

import android.widget.CompoundButton
import androidx.appcompat.app.a.DebugAdActivity
import app.language.AppPreferences
import ads.AdConfigProvider

class DebugAdEnabledListener(private val activity: DebugAdActivity) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        val configProvider = AdConfigProvider.getInstance(activity)
        configProvider.idEnabled = isChecked
        AppPreferences.getInstance(configProvider.context)
            .putBoolean("dpb_id", isChecked)
    }
}
