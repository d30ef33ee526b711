package app.debug.ui

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.actions.FeatureFlags

/**
 * Debug subscribe screen: the purchase-failure code picked in the choice dialog is shown, then the
 * dialog closes (index 0 failed, 1 Google error).
 */
open class DebugSubscribeChoiceListener(val activity: FragmentActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        val code = if (which == 0) "ERROR_CODE_PURCHASE_FAILED" else "ERROR_CODE_PURCHASE_GOOGLE_ERROR"
        FeatureFlags.showMessage(activity, code)
        dialog.dismiss()
    }
}
