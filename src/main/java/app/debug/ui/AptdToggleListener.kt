/*
 * Stores a debug switch's checked state as the boolean preference dpb_isaptd each time the button
 * is toggled.
 */
package app.debug.ui

import android.widget.CompoundButton
import androidx.fragment.app.FragmentActivity
import app.language.AppPreferences
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugPrefs

class AptdToggleListener(val activity: FragmentActivity) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(pCompoundButton: CompoundButton, pB: Boolean) {
        // Only its context is used; no in-memory field is set here.
        val debugPrefs = DebugPrefs.getInstance(activity)
        AppPreferences.putBoolean2(AppPreferences.factory.get(debugPrefs.context), "dpb_isaptd", pB)
    }
}
