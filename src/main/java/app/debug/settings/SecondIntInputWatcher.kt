/*
 * After each edit, parses the activity's videoDelayInput into the config provider's sptcCount and
 * saves it under "dpi_sptc".
 */
package app.debug.settings

import android.text.Editable
import android.text.TextWatcher
import androidx.appcompat.app.a.DebugAdActivity
import app.language.AppPreferences
import ads.AdConfigProvider

class SecondIntInputWatcher(private val activity: DebugAdActivity) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable) {
        try {
            val configProvider = AdConfigProvider.getInstance(activity)
            val input = activity.videoDelayInput
            // The fallback 6 applies only when the input view is null. Empty or non-numeric text
            // makes toInt throw; the catch swallows this, and sptcCount and the preference keep
            // their old values.
            configProvider.sptcCount =
                (input?.text?.toString()?.toInt() ?: 6)
            AppPreferences.getInstance(configProvider.context)
                .putInt("dpi_sptc", configProvider.sptcCount, false)
        } catch (_: Exception) {
        }
    }
}
