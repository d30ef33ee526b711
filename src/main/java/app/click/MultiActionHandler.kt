/*
 * Takes one callback value and runs a behaviour chosen by kind on the object held in target. The
 * behaviours include camera-panel and result-screen clicks, a sync-result message, inline-install
 * outcome metrics, calls into ad-renderer classes, home actions, a visibility toggle and back
 * navigation. Kind 1 turns a finished sync into either a failure toast or a count summary. Kind 2
 * records which store sheet appeared and sends a success event at most once per launcher. Only
 * kind 3 returns something other than Unit, and wrong argument types throw ClassCastException at
 * the casts.
 */
package app.click

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import app.actions.FeatureFlags
import app.ads2.BaseStatusBarActivity
import app.melbeno.sync.HomeFragment
import app.panel.ActionPanel
import lorbetor.SyncResult as DownloadResult
import app.sync10.DocResult
import app.sync10.ResultStatus
import app.sync.result.FileResult
import app.sync.result.FilterType
import app.sync11.Sync3CompletionSignal
import app.toast.ToastHelper
import analytics.EventLogger
import com.moloco.sdk.acm.d_2
import com.moloco.sdk.common_adapter_internal.a_2
import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.service_locator.t_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.inlineInstall.g_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.i_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.h0_2
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.album.SelectPhotoFromAlbumActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.capture.CameraPanelView
import pdf.scanner.scannerapp.free.pdfscanner.process.pdf.PDFPreviewActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.result.ResultActivity

class MultiActionHandler(val target: Any?, val kind: Int) : Function1<Any?, Any?> {
    
    /**
     * Builds the kind 3 handler with common as target; vastItem is not stored.
     */
    constructor(vastItem: i_2, common: a_2) : this(common, 3)
    override fun invoke(p1: Any?): Any? {
        when(kind) {
            0 -> {
                val view = p1 as View
                // The panel's primary action is the gallery.
                (target as CameraPanelView).listener?.onGalleryClick()
            }
            1 -> {
                val activity = p1 as BaseStatusBarActivity
                val signal = target as Sync3CompletionSignal
                val status = signal.result.status
                val failureKind = signal.failurePresentation.lane
                // Non-success results show a fixed message; a success summarises deleted, added or updated documents
                val displayedToastId: Int? = when (status.ordinal) {
                    0 -> null
                    1, 2 -> when (failureKind.ordinal) {
                        0 -> 2131952460
                        1 -> 2131952472
                        else -> throw NoWhenBranchMatchedException()
                    }
                    else -> throw NoWhenBranchMatchedException()
                }
                if (displayedToastId != null) {
                    val message = activity.getString(displayedToastId)
                    ToastHelper.showToast(activity, 3, message)
                } else {
                    val result = signal.result
                    // A summary is built only when the status equals ResultStatus.Success. Any
                    // other status that reaches here shows nothing.
                    val summary: Pair<Int, List<String>>? = if (result.status == ResultStatus.Success) {
                        val pull = result.pull
                        // Documents the pull downloaded that were new locally; linked sets drop
                        // duplicate uuids and keep their order.
                        val newDocUuids =
                            pull.downloadResults
                                .filterIsInstance<DownloadResult.DocumentSuccess>()
                                .filter { it.isNewDocument }
                                .mapTo(linkedSetOf()) { it.uuid }
                        val pulledDeletedUuids =
                            pull.deleteResults
                                .filterIsInstance<FileResult.Success>()
                                .filter { it.kind == FilterType.DOCUMENT }
                                .mapTo(linkedSetOf()) { it.uuid }
                        val push = result.push
                        val documentResults = push.documentResults
                        val createdDocUuids =
                            documentResults
                                .filterIsInstance<DocResult.DocSuccess>()
                                .filter { it.createdMeta }
                                .mapTo(linkedSetOf()) { it.docUuid }
                        val pushDeletedUuids = push.deleteResult.deletedDocUuids
                        // Each count removes uuids that appear on both sides. For example, push
                        // created {A,B}, push deleted {B,C}, pulled new {D} and pulled deleted {}
                        // give deleted {C} = 1 and added {A} + {D} = 2.
                        val deletedCount =
                            ((pushDeletedUuids - createdDocUuids) + (pulledDeletedUuids - newDocUuids)).size
                        val addedCount =
                            ((createdDocUuids - pushDeletedUuids) + (newDocUuids - pulledDeletedUuids)).size
                        val pushedUuids =
                            documentResults
                                .filterIsInstance<DocResult.DocSuccess>()
                                .mapTo(linkedSetOf()) { it.docUuid }
                        // Counts push deletions for documents that were not also pushed
                        // successfully. With deleted {B,C} and pushed {A,B}, this gives {C} = 1,
                        // which is added to the push update count.
                        val unpushedDeleteCount = (pushDeletedUuids - pushedUuids).size
                        val pushUpdates = push.updatedDocumentCount() + unpushedDeleteCount
                        val pullUpdates = pull.updatedDocumentCount() + pull.updatedFileCount()
                        // The first matching case wins: both deletes and adds, then deletes only,
                        // then adds only, then any push or pull update, and otherwise no message.
                        when {
                            deletedCount > 0 && addedCount > 0 -> {
                                Pair(
                                    R.string.str_sync_result_pull_push_failed,
                                    listOf(deletedCount.toString(), addedCount.toString()),
                                )
                            }
                            deletedCount > 0 -> Pair(R.string.str_sync_result_push_failed, listOf(deletedCount.toString()))
                            addedCount > 0 -> Pair(R.string.str_sync_result_pull_failed, listOf(addedCount.toString()))
                            pushUpdates > 0 || pullUpdates > 0 -> Pair(R.string.str_sync_result_updated, emptyList())
                            else -> null
                        }
                    } else {
                        null
                    }
                    // Formats the chosen string with the counts as arguments; the updated string
                    // takes none. A null summary shows nothing.
                    val message = summary?.let { activity.getString(it.first, *it.second.toTypedArray()) }
                    if (message != null) {
                        FeatureFlags.showMessage(activity, message)
                    }
                }
            }
            2 -> {
                val outcome = p1 as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.inlineInstall.h_2
                // The three outcome values checked below are compared by equality; any other
                // outcome does nothing.
                val isHalfSheet = outcome == com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.inlineInstall.h_2.c_2.a
                val launcher = target as g_2
                val recorder = launcher.f
                if (isHalfSheet) {
                    MolocoLogger.info(
                        "InlineInstallLauncher",
                        "click_inline_halfsheet_shown"
                    )
                    // Without a recorder, only the log line is written.
                    recorder?.let { adMetricsRecord ->
                        val event = d_2("store_launch_complete")
                        event.a("result", "click_inline_halfsheet_shown")
                        adMetricsRecord.a(event)
                    }
                    // Send Metrics Success Only once
                    if (launcher.g.compareAndSet(false, true)) {
                        // The flag is set even when launcher.d.b is null. In that case no success
                        // event is sent for this launcher, and later half-sheet outcomes only log
                        // that it already fired.
                        launcher.d.b?.let { event ->
                            t_2.b().a(event)
                            MolocoLogger.info(
                                "InlineInstallLauncher",
                                "inline_install_success fire this event once: $event",
                            )
                        }
                    } else {
                        MolocoLogger.info(
                            "InlineInstallLauncher",
                            "inline_install_success already fired"
                        )
                    }
                } else if (outcome == com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.inlineInstall.h_2.a_2.a) {
                    // Full-sheet and fallback outcomes record their metric but never send the
                    // once-only success event.
                    MolocoLogger.info(
                        "InlineInstallLauncher",
                        "click_inline_fullsheet_shown"
                    )
                    recorder?.let { adMetricsRecord ->
                        val event = d_2("store_launch_complete")
                        event.a("result", "click_inline_fullsheet_shown")
                        adMetricsRecord.a(event)
                    }
                } else if (outcome == com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.inlineInstall.h_2.b_2.a) {
                    MolocoLogger.info(
                        "InlineInstallLauncher",
                        "click_inline_fallback_shown"
                    )
                    recorder?.let { adMetricsRecord ->
                        val event = d_2("store_launch_complete")
                        event.a("result", "click_inline_fallback_shown")
                        adMetricsRecord.a(event)
                    }
                }
            }
            3-> {
                val list = p1 as kotlin.collections.List<*>
                // Returns the result of i_2.c directly instead of Unit.
                return i_2.c( list, target as a_2)
            }
            4-> {
                val booleanValue = p1 as Boolean
                val state: h0_2 = target as h0_2
                // True calls x and false calls y on the renderer held in state.a.
                if (booleanValue) {
                    (state.a as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.h_2).x()
                } else {
                    (state.a as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.h_2).y()
                }
            }
            5 -> {
                val view = p1 as View
                val activity = target as ResultActivity
                activity.currentDoc?.let { doc ->
                    PDFPreviewActivity.start(activity, doc.docId, 3, 8)
                }
                // The sign click is logged even when there is no current document to open.
                EventLogger.logEvent("result", "result_sign_click")
            }
            6 -> {
                val view = p1 as View
                (target as ActionPanel).controller.handleClick()
            }
            7 -> {
                // The cast is stricter than View, so a click from any other view type throws here.
                val view = p1 as AppCompatImageView
                EventLogger.logEvent("home", "import_click")
                val fragment = target as HomeFragment
                fragment.showFolderMoreDialog()
                fragment.showFirstTimePrompt()
            }
            8 -> {
                val clicked = p1 as View
                val view = target as View
                // Any state other than VISIBLE, including INVISIBLE, becomes VISIBLE; VISIBLE
                // becomes GONE.
                view.visibility = if (view.visibility != View.VISIBLE) View.VISIBLE else View.GONE
            }
            else -> {
                // Kinds outside 0 to 8 land here and need a SelectPhotoFromAlbumActivity as
                // target.
                val view = p1 as View
                (target as SelectPhotoFromAlbumActivity).onBackPressed()
            }
        }
        return Unit
    }
}
