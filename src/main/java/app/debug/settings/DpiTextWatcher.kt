/*
 * Copies each edit of the fragment's dpi input into the ad config's dpi and into the dpi_stc
 * preference.
 */
package app.debug.settings

import android.text.Editable
import android.text.TextWatcher
import androidx.fragment.app.FragmentActivity
import ads.AdConfigProvider
import app.language.AppPreferences

class DpiTextWatcher(val activity: FragmentActivity, val fragment: AdSettingsFragment) : TextWatcher {
    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
    override fun afterTextChanged(p0: Editable?) {
        try {
            val config = AdConfigProvider.Companion.getInstance(activity)
            val input = fragment.dpiInput
            val text = input?.getText()
            val str = if (text != null) text.toString() else null
            // The fallback of 30 applies only when the input or text is null; empty or non-numeric
            // text makes toInt throw, so nothing is stored.
            val value = if (input != null && text != null && str != null) str.toInt() else 30
            config.dpi = value
            AppPreferences.factory.getInstance(config.context).putInt2("dpi_stc", value, false)
        } catch (e: Exception) {
            // Input that is not a valid number is ignored
        }
    }
}
