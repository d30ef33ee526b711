/*
 * Takes the label of the radio button just checked, trims it, and stores the result as
 * IapRepo.cachedOffer and as the string preference pds_sfsp.
 */
package app.debug.ui

import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.fragment.app.FragmentActivity
import app.iap.IapRepo
import app.language.AppPreferences
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugSubscriptionFragment

class SfspChoiceListener(val activity: FragmentActivity, val DebugSubscriptionFragment: DebugSubscriptionFragment) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(pGroup: RadioGroup, pCheckedId: Int) {
        val iapRepo = IapRepo.getInstance(activity)
        val radioButton = DebugSubscriptionFragment.findView<RadioButton>(pCheckedId)
        // The trimmed label is stored as the offer value itself; for example, a label " abc " is
        // kept as "abc".
        val trim = radioButton.text.toString().trim()
        iapRepo.cachedOffer = trim
        AppPreferences.putString2(AppPreferences.factory.get(iapRepo.context), "pds_sfsp", trim)
    }
}
