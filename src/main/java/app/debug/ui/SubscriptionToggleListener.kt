/*
 * Treats a switch as the master flag for the debug subscription controls. Each toggle caches and
 * stores the state as iap_pb_iod and asks IapRepo to refresh product details. It then enables or
 * disables ten of the fragment's controls to match and finally calls notifyPurchaseTypeUpdate.
 */
package app.debug.ui

import android.widget.CompoundButton
import androidx.fragment.app.FragmentActivity
import app.iap.IapRepo
import app.language.AppPreferences
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugSubscriptionFragment

class SubscriptionToggleListener(val activity: FragmentActivity, val DebugSubscriptionFragment: DebugSubscriptionFragment) :

    CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(pCompoundButton: CompoundButton, pB: Boolean) {
        val iapRepo = IapRepo.getInstance(activity)
        iapRepo.cachedIsPbIod = pB
        AppPreferences.putBoolean2(AppPreferences.factory.get(iapRepo.context), "iap_pb_iod", pB)
        iapRepo.refreshProductDetails()
        // Turning the master switch off greys out the dependent switches and plan buttons but
        // leaves their checked states as they were.
        DebugSubscriptionFragment.scIsSub.isEnabled = pB
        DebugSubscriptionFragment.scIsSupportSub.isEnabled = pB
        DebugSubscriptionFragment.scIsSubNewUser.isEnabled = pB
        DebugSubscriptionFragment.rbPlansSub.isEnabled = pB
        DebugSubscriptionFragment.rbYearPlansSub.isEnabled = pB
        DebugSubscriptionFragment.scIsFileSizeSimulation.isEnabled = pB
        DebugSubscriptionFragment.scIsSettingSub.isEnabled = pB
        DebugSubscriptionFragment.scIsSettingSubDiscount.isEnabled = pB
        DebugSubscriptionFragment.scIsShowSubRemoveAd.isEnabled = pB
        DebugSubscriptionFragment.scIsSubLink2.isEnabled = pB
        IapRepo.getInstance(activity).notifyPurchaseTypeUpdate()
    }
}
