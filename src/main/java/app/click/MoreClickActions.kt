/*
 * Works like ClickActions: a fixed target and type code pick one branch, and invoke casts target
 * and o1 to what that branch needs. Branches handle camera, sync, note, watermark, result, share,
 * home and album-preview clicks, delete a sync_account row, or fill in a retry configuration.
 * Codes 0 to 10 map to branches, and any other value reaches the album-preview select toggle. A
 * wrong target or argument type for the code fails at the cast.
 */
package app.click

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Toast
import androidx.sqlite.SQLiteConnection
import app.actions.FeatureFlags
import app.ads2.BaseStatusBarActivity
import app.melbeno.sync.HomeFragment
import app.dialog.PathDialog
import app.dialog.PathSaveDialog
import analytics.EventLogger
import app.http.plugins.RetryConfig
import app.http.plugins.RetryDelayCalculator
import app.http.plugins.RetryOnExceptionPredicate
import app.http.plugins.RetryPolicy
import app.log.DriveLog
import app.permission.MediaPermissions
import app.share.dialog.SharePdfBottomDialog
import app.sync.network.DriveStatus
import app.sync.network.NetworkGate
import app.sync11.Sync3NetworkUnavailableSignal
import app.toast.ToastHelper
import app.util4.AnalyticsLogger
import app.util4.showSelectionToast
import com.inmobi.media.X_2
import com.inmobi.media.j1_2
import com.inmobi.media.n1_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.f_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.h_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.webview.c_2
import document.DocTypeMapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.album.AlbumCache
import pdf.scanner.scannerapp.free.pdfscanner.process.album.detail.AlbumPhotoPreviewActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.capture.CameraPanelView
import pdf.scanner.scannerapp.free.pdfscanner.process.file.note.AiDocumentNoteActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.function.move.MoveAiDocumentActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.mark.WatermarkActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.result.ResultActivity

class MoreClickActions(val target: Any?, val type: Int) : Function1<Any?, Any?> {
    override fun invoke(o1:Any?): Any? {
        return when(type) {
            0 -> (target as CameraPanelView).onPassportTabClick(o1 as View)
            1 -> {
                val context = o1 as BaseStatusBarActivity
                // The toast shows only when the signal's sequence is not marked handled by
                // FeatureFlags.requestGate and the active network is not allowed for
                // DriveStatus.UI_STATE. The network check runs before that test on every call.
                val requestId = (target as Sync3NetworkUnavailableSignal).sequence
                val isNetworkAllowed = NetworkGate.isActiveNetworkAllowed(context, DriveStatus.UI_STATE)
                if (FeatureFlags.requestGate.isHandled(requestId) || isNetworkAllowed) {
                    DriveLog
                } else {
                    ToastHelper.showToast(context, 3, context.getString(R.string.network_fail_tip))
                }
                Unit
            }
            2 -> {
                val v = o1 as View
                (target as AiDocumentNoteActivity).finish()
            }
            3 -> {
                val googleId = target as String
                val db = o1 as SQLiteConnection
                // Deletes every sync_account row with this google_id. The result of step() is
                // discarded, and use closes the statement.
                db.prepare("DELETE FROM sync_account WHERE google_id = ?").use { stmt ->
                    stmt.bindText(1, googleId)
                    stmt.step()
                }
                Unit
            }
            4 -> {
                val v = o1 as View
                val activity = target as WatermarkActivity
                // finishAddWatermark runs in a main-dispatcher coroutine. The label is taken from
                // the op_fs extra: 1 img, 2 tools, 3 result, 4 edit, 5 pdfmore, and a missing
                // extra or any other value gives pdf, e.g. 4 logs wtmk_preview_done_edit.
                activity.launch(Dispatchers.Main) {
                    activity.finishAddWatermark()
                }
                val sourceLabel = when (activity.intent.getIntExtra("op_fs", 0)) {
                    2 -> "tools"
                    4 -> "edit"
                    5 -> "pdfmore"
                    1 -> "img"
                    3 -> "result"
                    else -> "pdf"
                }
                AnalyticsLogger.logWatermark("wtmk_preview_done_$sourceLabel")
            }
            5 -> {
                // Fills in the passed RetryConfig in place: a delay calculator, an exception
                // predicate built with true, a new RetryPolicy, maxRetries of 10, and a request
                // modifier built from target. The branch returns Unit.
                val config = o1 as RetryConfig
                val counter = Vd.C_2(1)
                config.delayCalculator = RetryDelayCalculator(counter)
                config.retryOnExceptionPredicate = RetryOnExceptionPredicate(true)
                val policy = RetryPolicy()
                config.maxRetries = 10
                config.retryPolicy = policy
                config.requestModifier = f_2(target as h_2)
                Unit
            }
            6 -> c_2(target as WebView)
            7 -> {
                val v = o1 as View
                val activity = target as ResultActivity
                val document = activity.currentDoc
                // A missing or shared document gets the plain PathDialog and the
                // feature_path_click event. An unshared one gets PathSaveDialog with a
                // storage-permission callback bound to this activity, and no event is logged.
                if (document == null || document.isShared()) {
                    val dialog = PathDialog(activity)
                    dialog.initContent()
                    dialog.show()
                    EventLogger.log("result", "feature_path_click")
                } else {
                    val callback = ResultActivity.StoragePermissionCallback(activity)
                    val pathSaveDialog = PathSaveDialog(activity, callback)
                    pathSaveDialog.initContent()
                    pathSaveDialog.show()
                }
            }
            8 -> {
                val invalidResources = o1 as X_2
                j1_2.a(target as n1_2, invalidResources)
            }
            9 -> {
                val v = o1 as View
                AnalyticsLogger.logShare("share_save2local_click")
                // The click is logged first. With storage access, saving starts at once and the
                // dialog closes. Without it, the helper is read before dismiss and storage is
                // requested with code 3075: a result of 2 calls the host's onRefresh, 3 calls
                // onReset, and any other value does nothing here.
                val requestCode = 3075
                val permissions = MediaPermissions.storagePermissions
                val binder = target as SharePdfBottomDialog
                if (MediaPermissions.hasStorageAccess(binder.activity)) {
                    binder.sharePDFHelper.launchBackgroundJob(true)
                    binder.dismiss()
                } else {
                    val helper = binder.sharePDFHelper
                    binder.dismiss()
                    when (MediaPermissions.requestStorageAndCheck(binder.activity, requestCode, true)) {
                        2 -> helper.host.onRefresh()
                        3 -> helper.host.onReset()
                    }
                }
                Unit
            }
            10 -> {
                val container = o1 as ViewGroup
                val fragment = target as HomeFragment
                // Moving needs a positive selected count and a non-empty file list, and the move
                // screen starts only when the fragment has a base activity. The event is logged
                // whenever the count is positive.
                if (fragment.getFolderAdapter().getSelectedCount() > 0) {
                    val selected = fragment.getFolderAdapter().getSelectedFiles()
                    if (selected.isNotEmpty()) {
                        fragment.getBaseActivity()?.let { MoveAiDocumentActivity.Launcher.start(it, selected) }
                    }
                    EventLogger.log("home_file", "home_file_select_move")
                }
                Unit
            }
            else -> {
                val v = o1 as View
                val activity = target as AlbumPhotoPreviewActivity
                // A position at or past the end of photoModels leaves selectedItem null, so only
                // the final event is logged. Otherwise the cache's selected copy of the photo is
                // preferred over the model itself, so its selected flag reflects the cache.
                val currentIndex = activity.currentPosition
                val items = activity.photoModels
                var selectedItem = if (currentIndex >= items.size) {
                    null
                } else {
                    val itemAtIndex = activity.photoModels[activity.currentPosition]
                    AlbumCache.holder.getInstance().findSelectedPhoto(itemAtIndex)
                        ?: activity.photoModels[activity.currentPosition]
                }
                if (selectedItem != null) {
                    // An empty path means the image is damaged: a toast shows and the UI
                    // refreshes, and the selection is left unchanged.
                    if (selectedItem.path.isEmpty()) {
                        Toast.makeText(activity, R.string.preview_damaged_image_tips, Toast.LENGTH_SHORT).show()
                        activity.updateUi()
                    } else {
                        val statusView = activity.selectStateView
                        // The limit applies only when adding to a two-sided create type. For
                        // example, with maxCount 2 and 2 already selected, the limit toast shows,
                        // the event is logged, and return Unit exits before the toggle.
                        if (!statusView.isSelected && DocTypeMapper.isTwoSided(activity.createType)) {
                            val selectedCount = AlbumCache.holder.getInstance().snapshotSelectedPhotos().size
                            val maxLimit = activity.createType.maxCount
                            if (selectedCount >= maxLimit) {
                                activity.showSelectionToast(maxLimit)
                                EventLogger.log("import", "imgdetails_select_click")
                                return Unit
                            }
                        }
                        // The view flag and the cache are each changed from their own current
                        // state: the view's selection flips, and the item is added when unselected
                        // and removed when selected.
                        activity.selectStateView.isSelected = !activity.selectStateView.isSelected
                        if (!selectedItem.selected) {
                            AlbumCache.holder.getInstance().selectPhoto(selectedItem)
                        } else {
                            AlbumCache.holder.getInstance().removeSelectedPhoto(selectedItem)
                        }
                        activity.updateUi()
                    }
                }
                // Every path that reaches here logs once. The limit path logged before its return,
                // so each click produces exactly one event.
                EventLogger.log("import", "imgdetails_select_click")
            }
        }
    }
}
