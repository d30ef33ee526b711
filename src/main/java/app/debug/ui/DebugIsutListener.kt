/*
 * Maps the checked isut radio id to an integer and writes it to the AccountCache field and to the
 * "debug_isut" preference that DebugSettingsView reads back.
 */
package app.debug.ui

import android.widget.RadioGroup
import app.data.AccountCache
import app.language.AppPreferences
import pdf.scanner.scannerapp.free.pdfscanner.R

// Live toggle: persists the chosen isut value to AccountCache and preferences immediately.
class DebugIsutListener(private val owner: DebugSettingsView) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        // Any other id, such as the default row, yields 0, which equals
        // DebugSettingsView.DEFAULT_VALUE.
        val v = when (checkedId) {
            R.id.rb_isut_1 -> 1
            R.id.rb_isut_2 -> 2
            R.id.rb_isut_3 -> 3
            else -> 0
        }
        val cache = AccountCache.getInstance(owner.context)
        cache.debugIsut = v
        AppPreferences.getInstance(cache.context).putInt("debug_isut", v, false)
    }
}
