/*
 * Copies a compound button's checked state into the IapRepo field cachedIsSsl2 and into the
 * "pdb_issl2" preference, so the choice can be read back later.
 */
package app.debug.ui

import android.widget.CompoundButton
import app.iap.IapRepo
import app.language.AppPreferences
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugSubscribeActivity

class Sl2ToggleListener2(private val activity: DebugSubscribeActivity) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(iapSubBtn: CompoundButton, checked: Boolean) {
        val iapRepo = IapRepo.getInstance(activity)
        // Persists the switch state
        iapRepo.cachedIsSsl2 = checked
        AppPreferences.getInstance(iapRepo.context).putBoolean("pdb_issl2", checked)
    }
}
