/*
 * Writes a switch's state to IapRepo.cachedIsSsl2 and to the boolean preference pdb_issl2, so
 * memory and storage receive the same value.
 */
package app.debug.ui

import android.widget.CompoundButton
import androidx.fragment.app.FragmentActivity
import app.iap.IapRepo
import app.language.AppPreferences

class SL2ToggleListener(val activity: FragmentActivity) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(pCompoundButton: CompoundButton, pB: Boolean) {
        val iapRepo = IapRepo.getInstance(activity)
        iapRepo.cachedIsSsl2 = pB
        AppPreferences.putBoolean2(AppPreferences.factory.get(iapRepo.context), "pdb_issl2", pB)
    }
}
