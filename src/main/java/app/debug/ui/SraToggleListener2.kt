/*
 * Records a compound button's state in IapRepo.cachedIsSra and in the "pdb_issra" preference, then
 * calls onSubscriptionChanged on each registered purchase-type observer.
 */
package app.debug.ui

import android.widget.CompoundButton
import app.callbacks5.SubscriptionChangeObserver
import app.iap.IapRepo
import app.language.AppPreferences
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugSubscribeActivity

class SraToggleListener2(private val activity: DebugSubscribeActivity) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(iapSubBtn: CompoundButton, checked: Boolean) {
        val iapRepo = IapRepo.getInstance(activity)
        // Persists the switch state
        iapRepo.cachedIsSra = checked
        AppPreferences.getInstance(iapRepo.context).putBoolean("pdb_issra", checked)
        
        // Notify all purchase type listeners of the change
        val listeners: ArrayList<SubscriptionChangeObserver> = IapRepo.getInstance(activity).purchaseTypeListeners
        for (l in listeners) {
            l.onSubscriptionChanged()
        }
    }
}
