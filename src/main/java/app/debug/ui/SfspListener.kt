/*
 * Takes the trimmed label of the checked radio button as the offer setting, keeping it in
 * IapRepo.cachedOffer and persisting it under "pds_sfsp".
 */
package app.debug.ui

import android.widget.RadioButton
import android.widget.RadioGroup
import app.iap.IapRepo
import app.language.AppPreferences
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugSubscribeActivity

class SfspListener(private val activity: DebugSubscribeActivity) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        val iapRepo = IapRepo.getInstance(activity)
        // The !! throws if the activity has no view with checkedId, such as -1 when the group is
        // cleared.
        val selectedButton = activity.findViewById<RadioButton>(checkedId)!!
        val config = selectedButton.text.toString().trim()
        // Keeps the value in memory and persists it
        iapRepo.cachedOffer = config
        AppPreferences.getInstance(iapRepo.context).putString("pds_sfsp", config)
    }
}
