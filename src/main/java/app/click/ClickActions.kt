/*
 * Routes click and database callbacks through one Function1. The constructor fixes a target object
 * and a type code, and each invoke casts target and its argument to what that code expects before
 * running one handler. Codes 0 to 9 each pick a branch, and any other value falls to the
 * album-preview branch. A target or argument of the wrong type for the code fails with a
 * ClassCastException at the cast. Each branch returns its last expression: branch 2 returns a
 * SyncAccount or null, and branch 5 returns a new view container.
 */
package app.click

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import app.melbeno.sync.HomeFragment
import app.data.AppSettings
import analytics.EventLogger
import app.iap.IapRepo
import app.ocr.OcrFailDialog
import app.share.dialog.SharePdfBottomDialog
import app.sync4.SyncAccount
import app.util4.AnalyticsLogger
import com.inmobi.media.w6
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import pdf.scanner.scannerapp.free.pdfscanner.process.album.AlbumCache
import pdf.scanner.scannerapp.free.pdfscanner.process.album.SelectPhotoFromAlbumActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.album.detail.SelectedPhotoPreviewActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.capture.CameraPanelView
import pdf.scanner.scannerapp.free.pdfscanner.process.crop.CropActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.mark.WatermarkActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.ocr.SelectOCRLanActivity
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugSubscribeActivity

/**
 * target stays fixed for the object's life and is reused by every invoke call, while o1 changes
 * per call and its type depends on the branch: a View, SQLiteConnection, LinearLayout, Context,
 * JSONObject or ViewGroup.
 */
class ClickActions(val target: Any?, val type: Int) : Function1<Any?, Any?> {
    /**
     * Casts sit inside each branch, so an argument of the wrong type throws only when the branch
     * that casts it is taken.
     */
    override fun invoke(o1:Any?) = when(type) {
            0 -> (target as CameraPanelView).onOcrTabClick(o1 as View)
            1 -> {
                val v = o1 as View
                val activity = target as CropActivity
                // Moves forward while later pages remain, and runs the finish path only on the
                // last index, e.g. index 2 of 3 pages. With an empty pages list, size - 1 is -1,
                // so an index of 0 also goes straight to the finish path.
                if (activity.currentIndex < activity.pages.size - 1) {
                    activity.goNextPage()
                } else {
                    // The next-step view is disabled and the animation is cancelled and hidden
                    // before startFinishCrop. This way the view no longer takes clicks while
                    // cropping finishes.
                    activity.nextStepView?.isEnabled = false
                    activity.lottieView?.cancelAnimation()
                    activity.lottieView?.visibility = View.GONE
                    activity.startFinishCrop()
                    // The batch event fires only for multi-page jobs with the setting on. Its
                    // label joins the manual page count and the total, e.g. 1 hand-adjusted page
                    // out of 4 logs autocrop-batch_1-4.
                    if (activity.pages.size > 1 && AppSettings.getInstance(activity).isBsacdEnabled()) {
                        EventLogger.log("autocrop_batch", "autocrop-batch_${activity.getManualPageCount()}-${activity.pages.size}")
                    }
                    // Logged whenever at least one page was adjusted by hand, whatever the page
                    // count.
                    if (activity.getManualPageCount() > 0) {
                        EventLogger.log("crop", "crop_angle_drag")
                    }
                }
                Unit
            }
            2 -> {
                // Here target carries the google_id to match and o1 is the open connection. The
                // use block closes the statement even if a read throws.
                val googleId = target as String
                val db = o1 as SQLiteConnection
                db.prepare("SELECT * FROM sync_account WHERE google_id = ? LIMIT 1").use { stmt ->
                    stmt.bindText(1, googleId)
                    // Column positions are looked up by name after prepare, so the column order of
                    // SELECT * does not matter, and a missing column throws instead of yielding a
                    // bad index.
                    val columnIndex = getColumnIndexOrThrow(stmt, "google_id")
                    val columnIndex2 = getColumnIndexOrThrow(stmt, "email")
                    val columnIndex3 = getColumnIndexOrThrow(stmt, "change_page_token")
                    val columnIndex4 = getColumnIndexOrThrow(stmt, "remote_generation_id")
                    val columnIndex5 = getColumnIndexOrThrow(stmt, "pending_auto_backup_resume")
                    val columnIndex6 = getColumnIndexOrThrow(stmt, "pending_auto_restore_resume")
                    val columnIndex7 = getColumnIndexOrThrow(stmt, "pending_manual_backup_resume")
                    val columnIndex8 = getColumnIndexOrThrow(stmt, "pending_manual_restore_resume")
                    val columnIndex9 = getColumnIndexOrThrow(stmt, "pending_manual_bulk_restore_resume")
                    val columnIndex10 = getColumnIndexOrThrow(stmt, "last_backup_at")
                    val columnIndex11 = getColumnIndexOrThrow(stmt, "last_restore_at")
                    val columnIndex12 = getColumnIndexOrThrow(stmt, "last_seen_at")
                    val columnIndex13 = getColumnIndexOrThrow(stmt, "updated_at")
                    val columnIndex14 = getColumnIndexOrThrow(stmt, "rs_1")
                    val columnIndex15 = getColumnIndexOrThrow(stmt, "rs_2")
                    val columnIndex16 = getColumnIndexOrThrow(stmt, "rs_3")
                    val columnIndex17 = getColumnIndexOrThrow(stmt, "rs_4")
                    val columnIndex18 = getColumnIndexOrThrow(stmt, "rs_5")
                    val columnIndex19 = getColumnIndexOrThrow(stmt, "rl_1")
                    val columnIndex20 = getColumnIndexOrThrow(stmt, "rl_2")
                    val columnIndex21 = getColumnIndexOrThrow(stmt, "rl_3")
                    val columnIndex22 = getColumnIndexOrThrow(stmt, "rl_4")
                    val columnIndex23 = getColumnIndexOrThrow(stmt, "rl_5")
                    // step() is true only when a row matched, and LIMIT 1 means at most one
                    // SyncAccount is built. No match returns null.
                    if (stmt.step()) {
                        // Flag columns become booleans by comparing with zero, e.g. a stored 1
                        // reads as true and 0 as false. Timestamp and rl columns stay Long, and
                        // the text columns are read with getText.
                        SyncAccount(
                            googleId = stmt.getText(columnIndex),
                            email = stmt.getText(columnIndex2),
                            changePageToken = stmt.getText(columnIndex3),
                            remoteGenerationId = stmt.getText(columnIndex4),
                            pendingAutoBackupResume = stmt.getLong(columnIndex5).toInt() != 0,
                            pendingAutoRestoreResume = stmt.getLong(columnIndex6).toInt() != 0,
                            pendingManualBackupResume = stmt.getLong(columnIndex7).toInt() != 0,
                            pendingManualRestoreResume = stmt.getLong(columnIndex8).toInt() != 0,
                            pendingManualBulkRestoreResume = stmt.getLong(columnIndex9).toInt() != 0,
                            lastBackupAt = stmt.getLong(columnIndex10),
                            lastRestoreAt = stmt.getLong(columnIndex11),
                            lastSeenAt = stmt.getLong(columnIndex12),
                            updatedAt = stmt.getLong(columnIndex13),
                            rs1 = stmt.getText(columnIndex14),
                            rs2 = stmt.getText(columnIndex15),
                            rs3 = stmt.getText(columnIndex16),
                            rs4 = stmt.getText(columnIndex17),
                            rs5 = stmt.getText(columnIndex18),
                            rl1 = stmt.getLong(columnIndex19),
                            rl2 = stmt.getLong(columnIndex20),
                            rl3 = stmt.getLong(columnIndex21),
                            rl4 = stmt.getLong(columnIndex22),
                            rl5 = stmt.getLong(columnIndex23),
                        )
                    } else {
                        null
                    }
                }
            }
            3 -> {
                val v = o1 as LinearLayout
                val activity = target as WatermarkActivity
                // Clearing happens only when watermark text exists. The adapter's watermarkData is
                // set to null and the whole list is redrawn, then the status text and tool states
                // are refreshed to match. The click is logged in either case.
                if (activity.adapter?.hasWatermarkText() == true) {
                    activity.adapter?.let {
                        it.watermarkData = null
                        it.notifyDataSetChanged()
                    }
                    activity.updateStatusText()
                    activity.updateToolsState()
                }
                AnalyticsLogger.logWatermark("wtmk_preview_clear_click")
            }
            4 -> {
                val v = o1 as View
                val dialog = target as OcrFailDialog
                // The dialog is dismissed before its owner opens the language picker. The owner's
                // language names go in as the option list, and the pick returns to the owner's
                // onActivityResult under request code 101.
                dialog.dismiss()
                val host = dialog.owner
                val optionList = host.getLanguageNames()
                val intent = Intent(host, SelectOCRLanActivity::class.java)
                intent.putExtra("ei_ft", 2)
                intent.putStringArrayListExtra("esl_olc", optionList)
                host.startActivityForResult(intent, 101)
                EventLogger.log("ocr_fail", "ocr_fail_language_click")
            }
            5 -> {
                val context = o1 as Context
                // Builds a new FrameLayout on every call and adds the WebView to it with a
                // transparent background at -1 by -1, which is MATCH_PARENT both ways. The
                // container is returned. addView throws if the WebView already has a parent, so it
                // must arrive detached.
                val container = FrameLayout(context)
                (target as WebView).run {
                    setBackgroundColor(Color.TRANSPARENT)
                    visibility = View.VISIBLE
                    container.addView(this, ViewGroup.LayoutParams(-1, -1))
                }
                container
            }
            6 -> w6.a(target as w6, o1 as JSONObject)
            7 -> {
                val v = o1 as View
                val binder = target as SharePdfBottomDialog
                val style = binder.sharePDFHelper
                // The email size dialog is dispatched to the main thread in a coroutine on the
                // helper's activity instead of running inline. binder.dismiss() below does not
                // wait for it.
                style.activity.launch(Dispatchers.Main) {
                    style.showShareEmailPDFSizeDialog(true)
                }
                binder.dismiss()
                AnalyticsLogger.logShare("share_email_click")
            }
            8 -> {
                val host = o1 as ViewGroup
                val fragment = target as HomeFragment
                // Deleting needs a selection: the count check gates the log event, and the file
                // list is checked again so the confirm dialog never opens with nothing in it.
                if (fragment.getFolderAdapter().getSelectedCount() > 0) {
                    val deleteItems = fragment.getFolderAdapter().getSelectedFiles()
                    if (deleteItems.isNotEmpty()) {
                        fragment.showDeleteAiDocumentConfirmDialog(deleteItems)
                    }
                    EventLogger.log("home_file", "home_file_select_delete")
                }
                Unit
            }
            9 -> {
                val v = o1 as View
                val activity = target as DebugSubscribeActivity
                val provider = IapRepo.Companion
                // Only a purchased state is reset. The default purchase type is set to 1, every
                // registered purchase listener gets onReset, and the screen finishes. Otherwise
                // the click does nothing.
                if (provider.getInstance(activity).isPurchased) {
                    provider.getInstance(activity).setDefaultPurchaseType(1)
                    provider.getInstance(activity).purchaseListeners.forEach { it.onReset() }
                    activity.finish()
                }
                Unit
            }
            else -> {
                val v = o1 as View
                // Reads the shared album cache, using an empty list when photos is null, and opens
                // the preview only if some photo is selected. The break makes sure only one
                // preview starts however many photos are selected, and it carries the capture
                // type's code under request code 111.
                val snapshot = AlbumCache.holder.getInstance().photos ?: arrayListOf()
                for (item in snapshot) {
                    if (item.selected) {
                        val activity = target as SelectPhotoFromAlbumActivity
                        val bound = activity.thisLogic
                        val currentType = bound.captureType
                        val previewIntent = Intent(activity, SelectedPhotoPreviewActivity::class.java)
                        previewIntent.putExtra("cadt", currentType.code)
                        activity.startActivityForResult(previewIntent, 111)
                        break
                    }
                }
                Unit
            }
        }
}
