/*
 * Routes one switch callback by switchId. Id 0 sets the ad config provider's issaEnabled flag, and
 * every other id sets the debug prefs dctCache flag. Each path also writes the new value to app
 * preferences under its own key.
 */
package app.debug.settings

import android.widget.CompoundButton
import androidx.appcompat.app.a.DebugAdActivity
import androidx.fragment.app.FragmentActivity
import app.language.AppPreferences
import ads.AdConfigProvider
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugPrefs

class DebugSwitchListener(private val fragment: FragmentActivity, private val switchId: Int) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (switchId) {
            0 -> {
                // This cast throws ClassCastException unless the activity passed in is a
                // DebugAdActivity.
                val configProvider1 = AdConfigProvider.getInstance(
                    fragment as DebugAdActivity
                )
                configProvider1.issaEnabled = isChecked
                AppPreferences.getInstance(configProvider1.context)
                    .putBoolean("dpb_issa", isChecked)
            }

            else -> {
                // Any switchId other than 0 lands here, including negative ones.
                val debugPrefs = DebugPrefs.getInstance(fragment)
                debugPrefs.dctCache = isChecked
                AppPreferences.getInstance(debugPrefs.context)
                    .putBoolean("dpb_isdct", isChecked)
            }
        }
    }
}
