/*
 * After each edit, parses the fragment's secondValueInput into the config provider's vtcCount and
 * saves it under "dpi_vtc".
 */
package app.debug.settings

import android.text.Editable
import android.text.TextWatcher
import androidx.fragment.app.FragmentActivity
import app.language.AppPreferences
import ads.AdConfigProvider

class FragmentVideoTextWatcher(
    private val fragment: FragmentActivity, private val dialog: AdSettingsFragment
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable) {
        try {
            val configProvider = AdConfigProvider.getInstance(fragment)
            // The value comes from the dialog's field, not from s.
            val input = dialog.secondValueInput
            // The fallback 6 applies only when the field is null. Empty or non-numeric text throws
            // in toInt and is swallowed, so vtcCount and the stored value stay unchanged.
            configProvider.vtcCount =
                (input?.text?.toString()?.toInt() ?: 6)
            AppPreferences.getInstance(configProvider.context)
                .putInt("dpi_vtc", configProvider.vtcCount, false)
        } catch (_: Exception) {
        }
    }
}
