/*
 * Serves many click listeners with one function type: invoke picks a branch by kind and casts
 * target, and sometimes the argument p, to what that branch expects. Most branches change a
 * screen, start an activity for a result or log an analytics event, and then return Unit. Kinds 5
 * and 9 instead return a Boolean used as a document predicate, and kind 8 returns whatever Up.a
 * returns. Kinds above 11 all fall to the last branch, which needs a FragmentActivity target.
 */
package app.click

import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import app.ai.document.rotateAiDocumentExif
import analytics.EventLogger
import app.cachefile.CacheFlags
import app.data.AppSettings
import app.permission.MediaPermissions
import app.sync.manifest.Document
import app.sync5.PullDocument
import app.sync5.ChangeReason
import app.ui.dialog.CameraPermissionDialog
import app.util4.AnalyticsLogger
import com.inmobi.media.Mj
import com.inmobi.media.Up
import document.SortOrder
import pdf.scanner.scannerapp.free.pdfscanner.guide.WelcomeActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.capture.CameraPanelView
import pdf.scanner.scannerapp.free.pdfscanner.process.crop.CropActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.file.AiFileListActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.file.batch.BatchEditAiDocumentActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.mark.EditWatermarkActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.mark.WatermarkActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.sign.SignatureActivity

class ViewClickHandler2(@JvmField val target: Any?, @JvmField val kind: Int) : (Any?) -> Any {
    override fun invoke(p: Any?): Any = when (kind) {
        0 -> {
            val panel = target as CameraPanelView
            // The flag is flipped first so that the refreshed views and the listener both see the
            // new value.
            // The panel's toggled option is its flash.
            panel.flashIsOn = !panel.flashIsOn
            panel.updateFlashIcon()
            // The listener is optional; with none set the icon still updates, and the listener
            // gets the orientation along with the new flash state.
            panel.listener?.onFlashToggled(panel.orientationDegree, panel.flashIsOn)
            Unit
        }
        1 -> {
            val activity = target as AiFileListActivity
            val file = activity.getCurrentItem()
            // Without a current item nothing is rotated, but the adapter refresh, the cover check
            // and the event log still run.
            if (file != null) {
                rotateAiDocumentExif(file, activity, false, false)
            }
            activity.mPicAdapter?.notifyItemChanged(activity.mIndex)
            val position = activity.mIndex
            if (position == 0 || position == activity.fileList.size - 1) {
                // the cover is the first or the last page, depending on the sort order
                if (AppSettings.getInstance(activity).getFirstOnTopType() == SortOrder.FIRST_ON_TOP) {
                    // Example with 5 files: under FIRST_ON_TOP only index 0 marks the cache dirty,
                    // otherwise only index 4 does.
                    if (activity.mIndex == 0) {
                        CacheFlags.getInstance().dirty = true
                    }
                } else if (activity.mIndex == activity.fileList.size - 1) {
                    CacheFlags.getInstance().dirty = true
                }
            }
            EventLogger.log("img_details", "img_details_rorate_click")
            Unit
        }
        2 -> {
            val activity = target as BatchEditAiDocumentActivity
            // Marked before the crop screen opens; the extra ei_farc carries the same 212 that is
            // used as the request code.
            activity.pendingRefresh = true
            val intent = Intent(activity, CropActivity::class.java)
            intent.putExtra("ei_ft", 108)
            intent.putExtra("ei_farc", 212)
            activity.startActivityForResult(intent, 212)
            EventLogger.log("batch_edit", "batch_edit_crop_click")
            Unit
        }
        3 -> {
            (target as FilterActivity).onRightActionClick()
            Unit
        }
        4 -> {
            val activity = target as WatermarkActivity
            // Only the first file is opened for editing; with an empty list no screen opens but
            // the click is still logged.
            val file = activity.files.firstOrNull()
            if (file != null) {
                val intent = Intent(activity, EditWatermarkActivity::class.java)
                intent.putExtra("el_afi", file.id)
                activity.startActivityForResult(intent, 117)
            }
            AnalyticsLogger.logWatermark("wtmk_preview_edit_click")
            Unit
        }
        5 -> {
            val doc = p as Document
            val uuids = target as Set<*>
            // A document counts as contained when every page has an origin or result blob and all of
            // those file ids are in the set (the rule of SyncOverlayMerger, which is not built here).
            (doc.pages.isNotEmpty() && doc.pages.all { page ->
                val fileIds = listOfNotNull(page.origin?.fileId, page.result?.fileId)
                // Example: a page with ids A and B against the set {A} fails here, so the document
                // is not contained and invoke returns true; a document with no pages also returns
                // true.
                fileIds.isNotEmpty() && fileIds.all { it in uuids }
            }).not()
        }
        6 -> {
            val error = p as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.c_2
            (target as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.companion.d_2)
                .l(com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.companion.b_2.d_2(error))
            Unit
        }
        7 -> {
            EventLogger.log("permissions", "camera_dialog_allow")
            val dialog = target as CameraPermissionDialog
            // The request goes through the dialog's host with the dialog's request code, and the
            // dialog is dismissed only after it is issued.
            MediaPermissions.requestCameraPermission(dialog.host, dialog.requestCode, false)
            EventLogger.log("permissions", "camera_dialog_request")
            dialog.dismiss()
            Unit
        }
        8 -> Up.a(target as View, p as Mj)
        9 -> {
            val doc = p as PullDocument
            // The set is cast and searched only for synced documents. Otherwise the result is
            // false.
            // A pulled document counts as synced when this device already holds it (remote is newer).
            doc.reason == ChangeReason.RemoteNewer && (target as HashSet<*>).contains(doc.uuid)
        }
        10 -> {
            (target as SignatureActivity).finish()
            Unit
        }
        11 -> {
            (target as WelcomeActivity).navigateNext(false)
            Unit
        }
        else -> {
            // The toast uses an inflated custom layout as its view, centered on screen with no
            // offset.
            val activity = target as FragmentActivity
            Toast(activity).also {
                it.setView(LayoutInflater.from(activity).inflate(2131558893, null, false))
                it.duration = Toast.LENGTH_SHORT
                it.setGravity(Gravity.CENTER, 0, 0)
            }.show()
            Unit
        }
    }
}
