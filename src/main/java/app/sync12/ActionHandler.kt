/*
 * Click callback whose behaviour depends on the constructor's kind. Kind 0 only casts the argument
 * to View and does nothing else. Any other kind treats the argument as DebugSyncListActivity and
 * shows its sync_test_all_hint string through FeatureFlags.showMessage.
 */
package app.sync12

import android.view.View
import app.actions.FeatureFlags
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugSyncListActivity

class ActionHandler(private val kind: Int) : Function1<Any, Unit> {
    override fun invoke(v: Any) {
        when (kind) {
            0 -> {
                // no action for a plain view click
                val dialog = v as View
            }
            else -> {
                val activity = v as DebugSyncListActivity
                DebugSyncListActivity.DEBUG_CASES
                FeatureFlags.showMessage(activity.getString(R.string.sync_test_all_hint))
            }
        }
    }
}
