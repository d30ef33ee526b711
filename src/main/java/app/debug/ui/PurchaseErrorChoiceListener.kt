package app.debug.ui

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.actions.FeatureFlags
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugSubscriptionFragment

/**
 * Debug subscription screen: the purchase-failure code picked in the choice dialog is shown, then
 * the dialog closes (index 0 failed, 1 Google error).
 */
class PurchaseErrorChoiceListener(
    val activity: FragmentActivity,
    val fragment: DebugSubscriptionFragment,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        val code = if (which == 0) "ERROR_CODE_PURCHASE_FAILED" else "ERROR_CODE_PURCHASE_GOOGLE_ERROR"
        FeatureFlags.showMessage(activity, code)
        dialog.dismiss()
    }
}
