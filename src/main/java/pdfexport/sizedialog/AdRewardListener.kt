/*
 * Handles the outcome of a rewarded ad for FileSizeDialog. A reward records the export via
 * updateDailyExportCount and expands the sheet; no reward puts the dialog's controls back.
 */
package pdfexport.sizedialog

import android.view.View
import ads.RewardedAdHolder
import androidx.fragment.app.FragmentActivity

class AdRewardListener(
    private val fragment: FileSizeDialog,
    private val context: FragmentActivity
) : RewardedAdHolder.RewardedListener {

    override fun onResult(success: Boolean) {
        if (success) {
            FileSizeDialog.updateDailyExportCount(true, context, fragment.listener)
            fragment.expandSheet()

        } else {
            // Undoes the waiting state that handleExportClick sets up. Cancel and dismiss give way
            // to export and watch-ad, both dimmed buttons return to full alpha and are enabled,
            // and the adapter's default icons come back.
            fragment.cancelButton?.visibility = View.GONE
            fragment.primaryButton?.visibility = View.VISIBLE

            fragment.exportButton?.alpha = 1.0f
            fragment.exportButton?.isEnabled = true

            fragment.dismissButton?.visibility = View.GONE
            fragment.watchAdButton?.visibility = View.VISIBLE

            fragment.removeAdButton?.alpha = 1.0f
            fragment.removeAdButton?.isEnabled = true

            fragment.sizeAdapter?.apply {
                defaultIcons = true
                notifyDataSetChanged()
            }
        }
    }
}
