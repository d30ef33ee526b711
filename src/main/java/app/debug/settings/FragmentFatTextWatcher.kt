/*
 * After each edit, parses the fragment's firstValueInput into the config provider's fatCount and
 * saves it under "dpi_fatoc".
 */
package app.debug.settings

import android.text.Editable
import android.text.TextWatcher
import androidx.fragment.app.FragmentActivity
import app.language.AppPreferences
import ads.AdConfigProvider

class FragmentFatTextWatcher(private val fragment: FragmentActivity, private val dialog: AdSettingsFragment
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable) {
        try {
            val configProvider = AdConfigProvider.getInstance(fragment)
            // The text is read from this field, not from s, so firstValueInput is parsed whichever
            // field the watcher is attached to.
            val input = dialog.firstValueInput
            // The fallback 30 applies only when the field is null. Empty or non-numeric text
            // throws in toInt and is swallowed, leaving fatCount unchanged.
            configProvider.fatCount =
                (input?.text?.toString()?.toInt() ?: 30)
            AppPreferences.getInstance(configProvider.context)
                .putInt("dpi_fatoc", configProvider.fatCount, false)
        } catch (_: Exception) {
        }
    }
}
