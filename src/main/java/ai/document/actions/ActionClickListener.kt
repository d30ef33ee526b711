package ai.document.actions

import android.view.View
import app.sync12.SyncEnableDialog
import app.ui.callback.FeatureBottomSheet
import app.util4.AnalyticsLogger

/**
 * Sheet buttons; [kind] picks the action.
 * Kind 1: the feature request sheet's done button sends the picked features and the typed text
 * as feedback events, then closes the sheet; nothing happens while it is not selected.
 * Kind 2: the sync invitation's cancel button closes it.
 */
class ActionClickListener(val target: Any, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            1 -> {
                val sheet = target as FeatureBottomSheet
                if (v?.isSelected != true) return
                for (feature in sheet.features) {
                    if (feature.isSelect) AnalyticsLogger.logFeedback("request_submit_${feature.logName}")
                }
                val text = sheet.editText?.text?.toString().orEmpty()
                if (text.isNotBlank()) AnalyticsLogger.logFeedback("request_submit_text_${sheet.requestKey}")
                sheet.hasChanged = true
                sheet.dismiss()
            }
            2 -> {
                AnalyticsLogger.logSyncEvent("sync_enable_cancel")
                (target as SyncEnableDialog).dismiss()
            }
        }
    }
}
