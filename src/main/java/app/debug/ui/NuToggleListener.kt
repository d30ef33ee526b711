/*
 * Copies a compound button's checked state into the IapRepo field cachedIsNu and into the
 * "pdb_is_nu" preference, so the choice can be read back later.
 */
package app.debug.ui

import android.widget.CompoundButton
import app.iap.IapRepo
import app.language.AppPreferences
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugSubscribeActivity

class NuToggleListener(private val activity: DebugSubscribeActivity) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(iapSubBtn: CompoundButton, checked: Boolean) {
        val iapRepo = IapRepo.getInstance(activity)
        // Persists the switch state
        iapRepo.cachedIsNu = checked
        AppPreferences.getInstance(iapRepo.context).putBoolean("pdb_is_nu", checked)
    }
}
