/*
 * Builds a debug bottom sheet from the preferences_debug layout and, once content exists, restores
 * an iosu check box and a four-row isut radio group. Each value comes from its AccountCache field,
 * which is filled from preferences on first read while it is still null.
 */
package app.debug.ui

import android.app.Activity
import android.widget.RadioButton
import android.widget.RadioGroup
import app.data.AccountCache
import app.language.AppPreferences
import app.ui2.BaseBottomSheetDialog
import pdf.scanner.scannerapp.free.pdfscanner.R

class DebugSettingsView(context: Activity, theme: Int) : BaseBottomSheetDialog(context, theme) {

    override fun getLayoutId(): Int = R.layout.preferences_debug

    override fun setupBeforeContent() {}

    override fun setupAfterContent() {

        // === Section 1: iosu toggle ===
        val switch = findViewById<androidx.appcompat.widget.AppCompatCheckBox>(R.id.sw_iosu)
        // The listener is attached before the state is restored, so setting isChecked below fires
        // it whenever the stored value differs from the box's current state.
        switch?.setOnCheckedChangeListener(IosUpdateToggleListener(this))
        if (switch != null) {
            val cache = AccountCache.getInstance(context)
            if (cache.debugIosu == null) {
                cache.debugIosu = AppPreferences.getInstance(cache.context).prefs.getBoolean("debug_iosu", false)
            }
            switch.isChecked = cache.debugIosu!!
        }

        // === Section 2: IsUt toggle ===
        // Four radio rows (default / 1 / 2 / 3). The row whose tag equals the
        // stored value is checked; changes are persisted by DebugIsutListener.
        val ids = arrayOf(
            R.id.rb_isut_default,
            R.id.rb_isut_1,
            R.id.rb_isut_2,
            R.id.rb_isut_3,
        )
        val rgIsutSegments = findViewById<RadioGroup>(R.id.rg_isut_segments)
        // Pull every RadioButton into a list, addAll-style.
        val rbIsut: MutableList<RadioButton?> = java.util.ArrayList<RadioButton?>()
        for (id in ids) {
            rbIsut.add(findViewById<RadioButton?>(id))
        }

        val cache = AccountCache.getInstance(context)
        if (cache.debugIsut == null) {
            cache.debugIsut = AppPreferences.getInstance(cache.context).prefs.getInt("debug_isut", DEFAULT_VALUE)
        }
        // A stored 2 becomes "2", which checks only the button whose tag is the string "2".
        val selectedValue = cache.debugIsut!!

        for (btn in rbIsut) {
            if (btn != null) {
                btn.isChecked = btn.tag == selectedValue.toString()
            }
        }

        // Attached after the buttons are restored, so restoring them does not call
        // DebugIsutListener and rewrite the same value.
        rgIsutSegments?.setOnCheckedChangeListener(DebugIsutListener(this))
    }

    companion object {
        const val DEFAULT_VALUE: Int = 0
    }
}
