/*
 * Dispatches seven click behaviours by actionId over a fixed target: finishing a crop, switching
 * the restore tab, adding a signature, starting OCR on a result document, forwarding to Hd_2.c,
 * cancelling the path dialog and the home sync entry point. Each branch casts target to the type
 * it needs, so a mismatched id and target throws ClassCastException. Only id 4 reads p1 and
 * returns something other than Unit. Every id above 5 reaches the HomeFragment branch.
 */
package app.crop.detect

import android.content.Intent
import analytics.EventLogger
import app.melbeno.sync.HomeFragment
import app.melbeno.sync.ListFragmentContext
import app.melbeno.sync.SyncHomeLauncher
import app.clicklisteners.CropNoticeDialog
import app.data.AccountCache
import app.data.AppSettings
import app.dialog.PathSaveDialog
import app.sync12.HomeSyncDialog
import app.sync12.SyncEnableDialog
import app.ui2.BaseBottomSheetDialog
import com.inmobi.ads.InMobiNative
import com.inmobi.media.Hd_2
import notice.CropNoticeListener
import restore.RestoreListFragment
import pdf.scanner.scannerapp.free.pdfscanner.drive.SyncHomeActivity
import pdf.scanner.scannerapp.free.pdfscanner.drive.SyncRestoreActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.crop.CropActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.pdf.PDFPreviewActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.result.ResultActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.sign.AddSignatureActivity

class MultiClickHandler(
    val target: Any,
    val actionId: Int
) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        when (actionId) {
            0 -> {
                val activity = target as CropActivity
                // Example: with three pages, index 0 or 1 shows the crop notice dialog, while
                // index 2, the last page, finishes cropping directly.
                if (activity.currentIndex < activity.pages.size - 1) {
                    val listener = CropNoticeListener(activity, 1)
                    val dialog = CropNoticeDialog()
                    dialog.listener = listener
                    val fragmentManager = activity.supportFragmentManager
                    dialog.showDialog(fragmentManager)
                } else {
                    activity.startFinishCrop()
                }
                // The setting is cleared and the done event is logged on both paths.
                AppSettings.getInstance(activity).setIssCd(false)
                EventLogger.logEvent("crop", "crop_done")
                return Unit
            }
            1 -> {
                val activity = target as SyncRestoreActivity
                activity.switchTab(RestoreListFragment.TabType.RESTORED, false)
                return Unit
            }
            2 -> {
                val activity = target as PDFPreviewActivity
                val sf = activity.getSignFrom()
                val intent = Intent(activity, AddSignatureActivity::class.java)
                intent.putExtra("ee_frs", sf)
                activity.startActivityForResult(intent, 21201)
                return Unit
            }
            3 -> {
                val activity = target as ResultActivity
                val doc = activity.currentDoc
                if (doc != null) {
                    // toList hands startOcr a new list rather than the document's own list.
                    val files = doc.aiFileList.toList()
                    activity.startOcr(files)
                }
                EventLogger.logEvent("result", "result_ocr_click")
                return Unit
            }
            4 -> {
                // Returns whatever Hd_2.c returns for this native ad.
                return Hd_2.c(target as Hd_2, p1 as InMobiNative)
            }
            5 -> {
                EventLogger.logEvent("result", "path_save_click_cancel")
                (target as PathSaveDialog).dismiss()
                return Unit
            }
            else -> {
                val fragment = target as HomeFragment
                val activity = fragment.activity
                // When the fragment has no activity, the click does nothing.
                if (activity != null) {
                    // hasSavedLocation decides the path: true leads to the sync checks below, and
                    // false to a HomeSyncDialog built with a SyncHomeLauncher.
                    val context = fragment.hasSavedLocation(activity)
                    if (context) {
                        val accountCache = AccountCache.getInstance(activity)
                        // The enable dialog appears only when sync is neither enabled nor started;
                        // if either holds, SyncHomeActivity opens with the source home.
                        if (!accountCache.isSyncEnabled() && !accountCache.isSyncStarted()) {
                            val listener = ListFragmentContext(fragment, activity)
                            val dialog: BaseBottomSheetDialog = SyncEnableDialog(activity, listener)
                            dialog.initContent()
                            dialog.show()
                            EventLogger.logEvent("home", "home_sync_click_close")
                        } else {
                            EventLogger.logEvent("home", "home_sync_click_sync")
                            SyncHomeActivity.Launcher.start(activity, "home", false)
                        }
                    } else {
                        val launcher = SyncHomeLauncher(activity)
                        val dialog2 = HomeSyncDialog.Factory.create(activity, launcher)
                        dialog2.show()
                        EventLogger.logEvent("home", "home_sync_click_notlog")
                    }
                }
                return Unit
            }
        }
    }
}
