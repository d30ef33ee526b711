/*
 * On any change in the radio group, stores whether the rbMonthSub button is checked as the
 * preference pdb_ismp.
 */
package app.debug.ui

import android.widget.RadioGroup
import androidx.fragment.app.FragmentActivity
import app.iap.IapRepo
import app.language.AppPreferences
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugSubscriptionFragment

class MonthPlanChangeListener(val activity: FragmentActivity, val DebugSubscriptionFragment: DebugSubscriptionFragment) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(pGroup: RadioGroup, pCheckedId: Int) {
        val iapRepo = IapRepo.getInstance(activity)
        // The checked id is ignored and the state is read from the fragment's button instead, so
        // choosing any other button stores false.
        val checked = DebugSubscriptionFragment.rbMonthSub.isChecked
        AppPreferences.putBoolean2(AppPreferences.factory.get(iapRepo.context), "pdb_ismp", checked)
    }
}
