/*
 * On any change in the radio group, records whether rbYearSub2 is checked as the preference
 * pdb_isyp2.
 */
package app.debug.ui

import android.widget.RadioGroup
import androidx.fragment.app.FragmentActivity
import app.iap.IapRepo
import app.language.AppPreferences
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugSubscriptionFragment

class YearPlanChangeListener(val activity: FragmentActivity, val DebugSubscriptionFragment: DebugSubscriptionFragment) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(pGroup: RadioGroup, pCheckedId: Int) {
        val iapRepo = IapRepo.getInstance(activity)
        // Reads the button rather than pCheckedId, so selecting another option in the group stores
        // false; nothing is cached in IapRepo, which only supplies its context.
        val checked = DebugSubscriptionFragment.rbYearSub2.isChecked
        AppPreferences.putBoolean2(AppPreferences.factory.get(iapRepo.context), "pdb_isyp2", checked)
    }
}
