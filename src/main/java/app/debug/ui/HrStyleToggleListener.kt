/*
 * Sets DebugPrefs.isHrStyle from a switch and writes the same boolean under dpb_ihrstil; it is the
 * same as the convenient-screen version but works with any FragmentActivity.
 */
package app.debug.ui

import android.widget.CompoundButton
import androidx.fragment.app.FragmentActivity
import app.language.AppPreferences
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugPrefs

class HrStyleToggleListener(val activity: FragmentActivity) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(pCompoundButton: CompoundButton, pB: Boolean) {
        val debugPrefs = DebugPrefs.getInstance(activity)
        debugPrefs.isHrStyle = pB
        AppPreferences.putBoolean2(AppPreferences.factory.get(debugPrefs.context), "dpb_ihrstil", pB)
    }
}
