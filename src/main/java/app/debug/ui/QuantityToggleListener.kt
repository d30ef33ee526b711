/*
 * Maps a compound button's state to IapRepo's default purchase type, 1 when checked and -1 when
 * not. It then calls onSubscriptionChanged on every observer in purchaseTypeListeners.
 */
package app.debug.ui

import android.widget.CompoundButton
import app.callbacks5.SubscriptionChangeObserver
import app.iap.IapRepo
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugSubscribeActivity

class QuantityToggleListener(private val activity: DebugSubscribeActivity) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(iapSubBtn: CompoundButton, checked: Boolean) {
        // When toggled, explicitly set the default purchase type
        if (checked) {
            IapRepo.getInstance(activity).setDefaultPurchaseType(1)
        } else {
            IapRepo.getInstance(activity).setDefaultPurchaseType(-1)
        }
        // Observers are called only after setDefaultPurchaseType has returned, so they see
        // whatever it stored.
        val listeners: ArrayList<SubscriptionChangeObserver> = IapRepo.getInstance(activity).purchaseTypeListeners
        for (l in listeners) {
            l.onSubscriptionChanged()
        }
    }
}
