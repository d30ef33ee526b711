/*
 * Routes clicks from several unrelated screens through one listener: the kind given at
 * construction picks the branch, and target is cast to the type that branch expects, so a kind
 * paired with the wrong target throws ClassCastException on click. Branches close a sync delete
 * dialog, retry a filter load, open a name dialog while copying into a folder, clear a rename
 * field, or pass the click on to the target.
 */
package app.clicklisteners

import android.view.View
import app.sync12.NameInputDialog
import app.sync12.RenameMelbeNoDialog
import app.ui.listener.BottomFilterDialog
import app.copy.CopyAiFileFolderListener
import com.google.ads.mediation.moloco.MolocoNativeAd
import com.inmobi.media.bf_2
import analytics.EventLogger
import app.util4.AnalyticsLogger
import pdf.scanner.scannerapp.free.pdfscanner.process.function.copy.CopyAiFileActivity
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.AdManagerBanner

class DialogActionClickListener(
    private val target: Any,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val dialog: SyncDeleteDialog = target as SyncDeleteDialog
                // The close event is logged only in delete mode, but the dialog is dismissed
                // either way.
                if (dialog.deleteMode) {
                    AnalyticsLogger.logSync("sync_delete_close_click")
                }
                dialog.dismiss()
                return
            }

            1 -> {
                // The retry event is logged before the optional retry listener runs, and the
                // dialog closes even when no listener is set.
                AnalyticsLogger.logFilter("filter_nonet_retry")
                val dialog: BottomFilterDialog = target as BottomFilterDialog
                if (dialog.retryListener != null) {
                    dialog.retryListener!!.onRetry()
                }
                dialog.dismiss()
                return
            }

            2 -> {
                val activity: CopyAiFileActivity = target as CopyAiFileActivity
                val stack = activity.folderStack
                // With an empty folder stack no dialog opens, yet the copy_create_file event below
                // is still logged.
                if (!stack.isEmpty()) {
                    val parent = stack.peek()!!
                    val listener = CopyAiFileFolderListener(activity, parent)
                    // Names of the documents in the folder on top of the stack; an empty folder
                    // gives an empty list.
                    val existingNames = java.util.ArrayList<String>()
                    for (doc in parent.aiDocumentList) {
                        existingNames.add(doc.displayName)
                    }
                    val dialog = NameInputDialog()
                    dialog.listener = listener
                    dialog.existingNames = existingNames
                    dialog.showDialog(activity.getSupportFragmentManager())
                }
                EventLogger.logEvent("copy_moveto", "copy_create_file")
                return
            }

            3 -> {
                // Kinds 3 and 4 hand the target and the clicked view to a method on the target's
                // own class.
                MolocoNativeAd.b(target as MolocoNativeAd, v)
                return
            }

            4 -> {
                bf_2.b(target as bf_2, v)
                return
            }

            5 -> {
                (target as RenameMelbeNoDialog).nameEditText
                    ?.setText("")
                return
            }

            else -> {
                // Every other kind, including unexpected values, lands here and reports
                // SHOW_CROP_DONE to the banner's listener if one is set.
                val dialog: AdManagerBanner = target as AdManagerBanner
                val handler = dialog.listener
                if (handler != null) {
                    handler.onDebugTypeSelected(AdManagerBanner.DebugType.SHOW_CROP_DONE)
                }
            }
        }
    }
}
