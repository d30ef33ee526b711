/*
 * Keeps IapRepo.cachedIsNu and the stored boolean pdb_is_nu in step with a switch: each toggle
 * writes the new state to both.
 */
package app.debug.ui

import android.widget.CompoundButton
import androidx.fragment.app.FragmentActivity
import app.iap.IapRepo
import app.language.AppPreferences

class NewUserToggleListener(val activity: FragmentActivity) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(pCompoundButton: CompoundButton, pB: Boolean) {
        val iapRepo = IapRepo.getInstance(activity)
        iapRepo.cachedIsNu = pB
        AppPreferences.putBoolean2(AppPreferences.factory.get(iapRepo.context), "pdb_is_nu", pB)
    }
}
