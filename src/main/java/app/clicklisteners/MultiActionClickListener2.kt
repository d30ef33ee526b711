/*
 * Handles confirm, save, move and other primary clicks for several screens. The branch is chosen
 * by the action code fixed at construction, and the target is cast to the type that code expects.
 * Listed branches return once done, and any other code reaches the AdManagerBanner fallback. No
 * state is kept beyond the target and the code.
 */
package app.clicklisteners

import ads.ui.DeleteFileCall
import android.view.View
import app.debug.settings.AdSettingsFragment
import app.ui.dialog.SaveDialog
import app.ui.dialog.SaveSettingsDialog
import app.ui.listener.CancelHost
import app.permission.MediaPermissions
import app.util4.AnalyticsLogger
import pdfexport.sizedialog.FileSizeDialog
import pdf.scanner.scannerapp.free.pdfscanner.process.file.AiDocumentActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.file.MelbeNoActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.function.move.MoveAiDocumentActivity
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.AdManagerBanner

/**
 * The cast per action code throws if the target type is wrong. Codes not listed go to the
 * AdManagerBanner branch.
 */
class MultiActionClickListener2(val target: Any, val action: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                // CropNoticeDialog: confirm
                AnalyticsLogger.logEvent("crop", "crop_notice_ok")
                val dialog = target as CropNoticeDialog
                // The listener, if set, is told before the dialog closes.
                dialog.listener?.onConfirm()
                dialog.dismissAllowingStateLoss()
                return
            }

            1 -> {
                // AiDocumentActivity: save selected files
                val activity = target as AiDocumentActivity
                if (activity.adapter.selectedCount <= 0) return

                // With storage access the files are saved at once. Otherwise
                // requestStoragePermission, called with request code 1003, returns a code: 2 shows
                // SaveDialog, 3 shows SaveSettingsDialog after initContent, and any other value
                // only logs. Whenever something is selected, the save-click event is logged in
                // every case.
                if (MediaPermissions.hasStorageAccess(activity)) {
                    activity.saveSelectedFiles()
                } else {
                    when (MediaPermissions.requestStoragePermission(activity, 1003, true)) {
                        2 -> SaveDialog.Factory.show(activity, 1003).show()
                        3 -> SaveSettingsDialog(activity, 1003).apply {
                            initContent()
                            show()
                        }
                        else -> AnalyticsLogger.logEvent("permissions", "storage_request_save")
                    }
                }
                AnalyticsLogger.logEvent("file_details_select", "file_details_select_save_click")
                return
            }

            2 -> {
                val activity = target as MelbeNoActivity
                // The count is read from adapter and the files from getFolderAdapter(). The move
                // screen opens only when the count is positive and the file list is non-empty.
                if (activity.adapter.getSelectedCount() > 0) {
                    val selectedFiles = activity.getFolderAdapter().getSelectedFiles()
                    if (!selectedFiles.isEmpty()) {
                        MoveAiDocumentActivity.Launcher.start(activity, selectedFiles)
                    }
                }
                return
            }

            3 -> {
                // CancelHost: IAP
                val dialog = target as CancelHost
                // The dialog is dismissed before openIap(3) is called on the filter activity,
                // which is reached through the dialog's listener.
                dialog.dismiss()
                val listener = dialog.listener
                AnalyticsLogger.logFilter("filter_remove_click_iap")
                listener.filterActivity.openIap(3)
                return
            }

            4 -> {
                // AdSettingsFragment: full config
                val fragment = target as AdSettingsFragment
                fragment.showChoiceDialog(
                    configKey = "Full Config",
                    names = AdSettingsFragment.rewardNames,
                    checked = AdSettingsFragment.rewardChecked,
                    keys = AdSettingsFragment.rewardKeys
                )
                return
            }

            5 -> {
                (target as DeleteFileCall).callback?.onClosed()
                return
            }

            6 -> {
                (target as FileSizeDialog).expandSheet()
                return
            }

            else -> {
                // AdManagerBanner: import failed
                val fragment = target as AdManagerBanner
                fragment.listener?.onDebugTypeSelected(AdManagerBanner.DebugType.SHOW_STORAGE)
            }
        }
    }
}
