/*
 * After each edit, parses the fragment's thirdValueInput into the config provider's sptcCount and
 * saves it under "dpi_sptc".
 */
package app.debug.settings

import android.text.Editable
import android.text.TextWatcher
import androidx.fragment.app.FragmentActivity
import app.language.AppPreferences
import ads.AdConfigProvider

class FragmentSptTextWatcher(
    private val fragment: FragmentActivity, private val dialog: AdSettingsFragment
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable) {
        try {
            val configProvider = AdConfigProvider.getInstance(fragment)
            // The value comes from the dialog's field, not from s.
            val input = dialog.thirdValueInput
            // The fallback 6 applies only when the field is null. Empty or non-numeric text throws
            // in toInt and is silently caught, so sptcCount and the stored value keep their
            // previous state.
            configProvider.sptcCount =
                (input?.text?.toString()?.toInt() ?: 6)
            AppPreferences.getInstance(configProvider.context)
                .putInt("dpi_sptc", configProvider.sptcCount, false)
        } catch (_: Exception) {
        }
    }
}
