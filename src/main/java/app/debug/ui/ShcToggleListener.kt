/*
 * Stores a compound button's state in the "pdb_issshc" preference and in IapRepo.cachedIsSshc,
 * then calls onSubscriptionChanged on every purchase-type observer.
 */
package app.debug.ui

import android.widget.CompoundButton
import app.callbacks5.SubscriptionChangeObserver
import app.iap.IapRepo
import app.language.AppPreferences
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugSubscribeActivity

class ShcToggleListener(private val activity: DebugSubscribeActivity) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        val iapRepo = IapRepo.getInstance(activity)
        // Persists the switch state and updates the memory cache
        AppPreferences.getInstance(iapRepo.context).putBoolean("pdb_issshc", isChecked)
        iapRepo.cachedIsSshc = isChecked
        
        // Notify all purchase type listeners of the change
        val listeners: ArrayList<SubscriptionChangeObserver> = IapRepo.getInstance(activity).purchaseTypeListeners
        for (l in listeners) {
            l.onSubscriptionChanged()
        }
    }
}
