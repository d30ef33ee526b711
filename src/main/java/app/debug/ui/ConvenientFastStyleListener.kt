/*
 * Mirrors a fast-style switch into the shared AdConfigProvider flag and into the boolean
 * preference dpb_ihfastil, so after each toggle the in-memory value and the stored one hold the
 * same state.
 */
package app.debug.ui

import ads.AdConfigProvider
import android.widget.CompoundButton
import app.language.AppPreferences
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugConvenientActivity

class ConvenientFastStyleListener(val activity: DebugConvenientActivity) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(pCompoundButton: CompoundButton, pB: Boolean) {
        val adConfigProvider = AdConfigProvider.getInstance(activity)
        adConfigProvider.fastStyleEnabled = pB
        AppPreferences.putBoolean2(AppPreferences.factory.get(adConfigProvider.context), "dpb_ihfastil", pB)
    }
}
