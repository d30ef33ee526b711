/*
 * Routes one click to one of several unrelated screens by the action code fixed at construction,
 * casting the stored target to the type that code expects. Each branch reads the target's own
 * state and calls into it. The listener keeps nothing beyond its two constructor values, so each
 * instance serves one button and one target.
 */
package app.clicklisteners

import android.view.View
import app.util4.AnalyticsLogger
import app.ui.listener.CancelHost
import app.debug.settings.AdSettingsFragment
import pdf.scanner.scannerapp.free.pdfscanner.process.file.AiDocumentActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.file.MelbeNoActivity
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.AdManagerBanner

/**
 * Each action code expects a different target type, and the cast throws ClassCastException if they
 * don't match. Any code outside 0 to 4 falls to the AdManagerBanner branch.
 */
class ActionClickListener(
    val target: Any,
    val action: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                // SyncDeleteDialog: reports false and closes
                val dialog = target as SyncDeleteDialog
                // False is sent before dismissing, so the callback runs while the dialog is still
                // open. This is the same value that the dialog's cancel listener reports.
                dialog.callback?.onResult(false)
                dialog.dismiss()
            }

            1 -> {
                // AiDocumentActivity: share selected files
                val activity = target as AiDocumentActivity
                // Nothing is shared when no item is selected. A null document or an empty selected
                // list also stops before the share helper and the analytics event.
                if (activity.adapter.selectedCount <= 0) return

                val selectedFiles = activity.adapter.getSelectedDocuments()
                if (activity.document == null || selectedFiles.isEmpty()) {
                    return
                }

                activity.shareHelper.setDocumentWithFiles(activity.document!!, selectedFiles)
                AnalyticsLogger.logShare("share_click_from_select_img")
            }

            2 -> {
                val activity = target as MelbeNoActivity
                activity.onBackPressed()
            }

            3 -> this.onPremiumIap(v)

            4 -> {
                // AdSettingsFragment: card config
                val fragment = target as AdSettingsFragment
                fragment.showChoiceDialog(
                    configKey = "Card Config",
                    names = AdSettingsFragment.interstitialNames,
                    checked = AdSettingsFragment.interstitialChecked,
                    keys = AdSettingsFragment.interstitialKeys
                )
            }

            else -> {
                // AdManagerBanner: adjust tip
                val fragment = target as AdManagerBanner
                fragment.listener?.onDebugTypeSelected(AdManagerBanner.DebugType.SHOW_ADJUST_TIP)
            }
        }
    }

    private fun onPremiumIap(view: View?) {
        // The host is dismissed before the premium filters are removed. The filter selection and
        // the preview are redone only when the removal callback reports true, so a failed removal
        // leaves both as they were.
        val host = target as CancelHost
        host.dismiss()
        val activity = host.listener.filterActivity
        activity.premiumDialogPending = false
        AnalyticsLogger.logFilter("filter_remove_click_remove")
        activity.removePremiumFilters("float") { ok ->
            if (ok) {
                activity.setFilterSelected(activity.currentSelectedFilter, true)
                activity.applyFiltersForPreview()
            }
        }
    }
}
