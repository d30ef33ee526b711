/*
 * Mirrors a compound button's checked state into DebugPrefs.isDct and into AppPreferences under
 * "dpb_isdct", so the flag is set now and can be read back from preferences later.
 */
package app.debug.ui

import android.widget.CompoundButton
import app.language.AppPreferences
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugPrefs
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugSubscribeActivity

class DctToggleListener(private val activity: DebugSubscribeActivity) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        val dbgPrefs = DebugPrefs.getInstance(activity)
        // Persists the switch state
        dbgPrefs.isDct = isChecked
        AppPreferences.getInstance(dbgPrefs.context).putBoolean("dpb_isdct", isChecked)
    }
}
