/*
 * Acts as the master switch for the debug subscription screen. It stores the state in
 * IapRepo.cachedIsPbIod and "iap_pb_iod", asks IapRepo to refresh product details, enables or
 * disables ten dependent controls to match, and finally notifies every purchase-type observer.
 */
package app.debug.ui

import android.widget.CompoundButton
import app.callbacks5.SubscriptionChangeObserver
import app.iap.IapRepo
import app.language.AppPreferences
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugSubscribeActivity

class SubscribeToggleListener(private val activity: DebugSubscribeActivity) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(iapSubBtn: CompoundButton, checked: Boolean) {
        val iapRepo = IapRepo.getInstance(activity)
        // Updates the memory cache and persists the switch state
        iapRepo.cachedIsPbIod = checked
        AppPreferences.getInstance(iapRepo.context).putBoolean("iap_pb_iod", checked)
        // Called after both writes, so a refresh that reads the flag from either the cache or
        // preferences sees the new value.
        iapRepo.refreshProductDetails()
        
        // Enable or disable the dependent controls
        activity.scIsSub.isEnabled = checked
        activity.scIsSupportSub.isEnabled = checked
        activity.scIsSubNewUser.isEnabled = checked
        activity.rbPlansSub.isEnabled = checked
        activity.rbYearPlansSub.isEnabled = checked
        activity.scIsFileSizeSimulation.isEnabled = checked
        activity.scIsSettingSub.isEnabled = checked
        activity.scIsSettingSubDiscount.isEnabled = checked
        activity.scIsShowSubRemoveAd.isEnabled = checked
        activity.scIsSubLink2.isEnabled = checked
        
        // Notify all purchase type listeners of the change
        val listeners: ArrayList<SubscriptionChangeObserver> = IapRepo.getInstance(activity).purchaseTypeListeners
        for (l in listeners) {
            l.onSubscriptionChanged()
        }
    }
}
