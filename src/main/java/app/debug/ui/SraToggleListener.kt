/*
 * Sets IapRepo.cachedIsSra and the preference pdb_issra from a switch.
 */
package app.debug.ui

import android.widget.CompoundButton
import androidx.fragment.app.FragmentActivity
import app.iap.IapRepo
import app.language.AppPreferences

class SraToggleListener(val activity: FragmentActivity) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(pCompoundButton: CompoundButton, pB: Boolean) {
        val iapRepo = IapRepo.getInstance(activity)
        iapRepo.cachedIsSra = pB
        AppPreferences.putBoolean2(AppPreferences.factory.get(iapRepo.context), "pdb_issra", pB)
        // Notified after both writes, so anything reacting to the purchase-type update sees the
        // new flag.
        IapRepo.getInstance(activity).notifyPurchaseTypeUpdate()
    }

}
