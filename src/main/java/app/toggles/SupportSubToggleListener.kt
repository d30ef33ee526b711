package app.toggles

import android.widget.CompoundButton
import androidx.fragment.app.FragmentActivity
import app.iap.IapRepo
import app.language.AppPreferences

/**
 * The debug "support subscription" switch ("pdb_is_sd"); every purchase-type listener is told.
 * [kind] 1 is the subscription tab of the debug screen.
 */
class SupportSubToggleListener(private val activity: FragmentActivity, private val kind: Int) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, checked: Boolean) {
        val iapRepo = IapRepo.getInstance(activity)
        iapRepo.cachedIsSd = checked
        AppPreferences.getInstance(iapRepo.context).putBoolean("pdb_is_sd", checked)
        for (listener in IapRepo.getInstance(activity).purchaseTypeListeners) {
            listener.onSubscriptionChanged()
        }
    }
}
