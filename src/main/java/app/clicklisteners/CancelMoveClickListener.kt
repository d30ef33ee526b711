/*
 * Handles cancel, move and secondary clicks for several dialogs, activities and debug screens. The
 * branch is chosen by the action code fixed at construction, and the target is cast to the type
 * that code expects. Every listed branch returns right after its work, so only the fallback
 * reaches the end of the when. No state is kept beyond the target and the code.
 */
package app.clicklisteners

import android.content.Intent
import android.view.View
import app.ads2.BaseStatusBarActivity
import app.debug.settings.AdSettingsFragment
import app.ui.merge.MergeNameFragment
import app.util4.AnalyticsLogger
import pdf.scanner.scannerapp.free.pdfscanner.process.file.AiDocumentActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.file.MelbeNoActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.function.move.MoveAiFileActivity
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.AdManagerBanner
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugSettingsFragment
import pdfexport.sizedialog.FileSizeDialog

/**
 * The cast per action code throws if the target type is wrong. Codes not listed go to the
 * AdManagerBanner branch.
 */
class CancelMoveClickListener(val target: Any, val action: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                // CropNoticeDialog: cancel
                AnalyticsLogger.logEvent("crop", "crop_notice_cancel")
                (target as CropNoticeDialog).dismissAllowingStateLoss()
                return
            }

            1 -> {
                // AiDocumentActivity: move selected files
                val activity = target as AiDocumentActivity
                // With no selection the branch stops before leaving select mode. With a selection
                // it always leaves select mode, refreshes the UI and logs, even when
                // getSelectedDocuments returns an empty list and no move screen opens.
                if (activity.adapter.selectedCount <= 0) return

                val selectedFiles = activity.adapter.getSelectedDocuments()
                if (!selectedFiles.isEmpty()) {
                    val isAllSelected = activity.adapter.areAllSelected()
                    val ids = selectedFiles.map { it.fileId }
                    // The move screen receives the selected file ids as an ArrayList extra and a
                    // flag saying whether every item was selected. Its result comes back to this
                    // activity under request code 313.
                    activity.startActivityForResult(
                        Intent(activity, MoveAiFileActivity::class.java).apply {
                            putExtra("e_fi", ArrayList(ids))
                            putExtra("eb_iaf", isAllSelected)
                        },
                        313
                    )
                }
                activity.isSelectMode = false
                activity.refreshSelectionUi(true)
                AnalyticsLogger.logEvent("file_details_select", "file_details_select_move_click")
                return
            }

            2 -> {
                val activity = target as MelbeNoActivity
                activity.adapter.getSelectedCount().let {
                    if (it > 0) activity.handleSelection()
                }
                return
            }

            3 -> {
                (target as MergeNameFragment).dismissAllowingStateLoss()
                return
            }

            4 -> {
                // AdSettingsFragment: reward video config
                val fragment = target as AdSettingsFragment
                fragment.showChoiceDialog(
                    configKey = "Reward Video Config",
                    names = AdSettingsFragment.videoNames,
                    checked = AdSettingsFragment.videoChecked,
                    keys = AdSettingsFragment.videoKeys
                )
                return
            }

            5 -> {
                (target as FileSizeDialog).expandSheet()
                return
            }

            6 -> {
                // The as? cast gives null when the fragment has no activity or its activity is not
                // a BaseStatusBarActivity, and then no dialog is shown.
                val activity = (target as DebugSettingsFragment).activity as? BaseStatusBarActivity
                if (activity != null) {
                    StoragePermissionDialog.Factory.create(activity).show()
                }
                return
            }

            else -> {
                // AdManagerBanner: importing
                val fragment = target as AdManagerBanner
                fragment.listener?.onDebugTypeSelected(AdManagerBanner.DebugType.SHOW_IMPORTING)
            }
        }
    }
}
