/*
 * Applies a switch's state to DebugPrefs.isHrStyle and also writes it under the preference key
 * dpb_ihrstil. It behaves like HrStyleToggleListener but is bound to DebugConvenientActivity.
 */
package app.debug.ui

import android.widget.CompoundButton
import app.language.AppPreferences
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugConvenientActivity
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugPrefs

class ConvenientHrStyleListener(val activity: DebugConvenientActivity) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(pCompoundButton: CompoundButton, pB: Boolean) {
        val debugPrefs = DebugPrefs.getInstance(activity)
        debugPrefs.isHrStyle = pB
        AppPreferences.putBoolean2(AppPreferences.factory.get(debugPrefs.context), "dpb_ihrstil", pB)
    }
}
