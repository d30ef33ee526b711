/*
 * On any change in the radio group, stores whether activity.rbMonthSub is checked under
 * "pdb_ismp". checkedId is not consulted, and IapRepo only supplies the preferences context.
 */
package app.debug.ui

import android.widget.RadioGroup
import app.iap.IapRepo
import app.language.AppPreferences
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugSubscribeActivity

class MonthPlanListener(private val activity: DebugSubscribeActivity) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        val iapRepo = IapRepo.getInstance(activity)
        // Persists the switch state
        AppPreferences.getInstance(iapRepo.context).putBoolean("pdb_ismp", activity.rbMonthSub.isChecked)
    }
}
