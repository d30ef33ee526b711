/*
 * Maps a switch to IapRepo.defaultPurchaseType, 1 when checked and -1 when not, then calls
 * notifyPurchaseTypeUpdate; nothing is written to preferences.
 */
package app.debug.ui

import android.widget.CompoundButton
import androidx.fragment.app.FragmentActivity
import app.iap.IapRepo

class PlanCountListener(val activity: FragmentActivity) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(pCompoundButton: CompoundButton, pB: Boolean) {
        if (pB) {
            IapRepo.getInstance(activity).defaultPurchaseType = 1
        } else {
            IapRepo.getInstance(activity).defaultPurchaseType = -1
        }
        IapRepo.getInstance(activity).notifyPurchaseTypeUpdate()
    }
}
