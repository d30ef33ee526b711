/*
 * Runs one of several unrelated callback actions, chosen by the integer kind given at
 * construction, against a target object cast to whatever type that action expects. Most actions
 * ignore the call argument and return Unit. Kinds 1, 4, 5, 6 and 8 read the argument, kind 4
 * returns a Boolean, and kind 8 returns whatever Hd_2.f returns. A target or argument of the wrong
 * type for its kind fails with a ClassCastException when invoked. Kind values 0 through 10 each
 * have their own branch, and any other value falls to the album permission branch.
 */
package app.click

import android.content.Intent
import android.view.View
import app.coroutine.JobOwner
import app.data.AppSettings
import app.drive.dialog.SyncLogoutDialog
import analytics.EventLogger
import app.language.AppPreferences
import app.lock.LockEntry
import app.permission.MediaPermissions
import app.sheet.ToolSheet
import app.util4.AnalyticsLogger
import com.inmobi.ads.InMobiNative
import com.inmobi.media.Hd_2
import com.moloco.sdk.acm.d_2
import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.inlineInstall.g_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.inlineInstall.h_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.h0_2
import document.CaptureMode
import kotlinx.coroutines.CompletableJob
import pdf.scanner.scannerapp.free.pdfscanner.process.album.SelectPhotoFromAlbumActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.capture.CameraPanelView
import pdf.scanner.scannerapp.free.pdfscanner.process.mark.WatermarkActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.pdf.PDFPreviewActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.result.ResultActivity

/**
 * Shared callback whose action is picked by [kind] and applied to [target].
 */
class DispatchAction(val target: Any?, val kind: Int) : (Any?) -> Any? {

    override fun invoke(arg: Any?): Any? {
        return when (kind) {
            0 -> {
                // The panel's tip line: shows the scanning tip in the bottom bar.
                val panel = target as CameraPanelView
                panel.replaceView(panel.bottomTipView)
                Unit
            }

            1 -> {
                // A null cause is taken as normal completion. Any non-null Throwable completes the
                // owner's job exceptionally with that cause, so anything waiting on the job sees
                // it as failed.
                val cause = arg as Throwable?
                val job = (target as JobOwner).job as CompletableJob
                if (cause == null) {
                    job.complete()
                } else {
                    job.completeExceptionally(cause)
                }
                Unit
            }

            2 -> {
                (target as SyncLogoutDialog).dismiss()
                AnalyticsLogger.logSyncEvent("sync_logout_cancel")
                Unit
            }

            3 -> {
                val activity = target as PDFPreviewActivity
                activity.signatureEditPanel.value.visibility = View.GONE
                activity.signatureToolbar.value.visibility = View.GONE
                activity.getPreviewContainer().setInterceptTouchEvent(false)
                // The applied event is logged only when the signature layer holds at least one
                // child view. A session closed with no signature placed therefore counts only as a
                // done click.
                if (activity.getSignatureLayer().childCount > 0) {
                    AnalyticsLogger.logSignatureApplied()
                }
                activity.finishSignatureEditing()
                AnalyticsLogger.logSignatureEvent("signature_done_click")
                Unit
            }

            4 -> {
                val entry = arg as LockEntry
                // Matches only an unfinished entry named db_lock whose targets include the string
                // target. For example, an entry with finished false and targets ["a", "b"] matches
                // a target of "b" but not "c". Because && stops early, a non-String target throws
                // a ClassCastException only after the first two checks pass.
                entry.name == "db_lock" && !entry.finished && entry.targets.contains(target as String)
            }

            5 -> {
                val outcome = arg as h_2
                // The c_2.a outcome does nothing. Each of a_2.a and b_2.a logs under the
                // InlineInstallLauncher tag and, when the recorder field f is non-null, records
                // one store_launch_complete event whose result attribute names that outcome.
                if (outcome != h_2.c_2.a) {
                    val recorder = (target as g_2).f
                    if (outcome == h_2.a_2.a) {
                        MolocoLogger.info("InlineInstallLauncher", "auto_fullsheet_shown")
                        if (recorder != null) {
                            val event = d_2("store_launch_complete")
                            event.a("result", "auto_fullsheet_shown")
                            recorder.a(event)
                        }
                    } else {
                        // Any outcome other than the three listed ends in
                        // NoWhenBranchMatchedException, so a new outcome value needs its own
                        // branch here.
                        if (outcome != h_2.b_2.a) {
                            throw NoWhenBranchMatchedException()
                        }
                        MolocoLogger.info("InlineInstallLauncher", "auto_fallback_shown")
                        if (recorder != null) {
                            val event = d_2("store_launch_complete")
                            event.a("result", "auto_fallback_shown")
                            recorder.a(event)
                        }
                    }
                }
                Unit
            }

            6 -> {
                val value = arg as Boolean
                // The Boolean argument goes as the second parameter to h on two holders, one
                // reached through the state's a field and one through its h field, and both get
                // the same value.
                val state = target as h0_2
                (state.a as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.h_2).A.h(null, value)
                state.h.h(null, value)
                Unit
            }

            7 -> {
                val activity = target as ResultActivity
                val document = activity.currentDocument
                // Without a current document no watermark screen opens, but the analytics events
                // below are still logged. With a document, its id goes in the el_adi extra and the
                // result comes back to this activity under request code 601.
                if (document != null) {
                    val documentId = document.id
                    val intent = Intent(activity, WatermarkActivity::class.java)
                    intent.putExtra("el_adi", documentId)
                    intent.putExtra("ei_ft", 1)
                    intent.putExtra("op_fs", 3)
                    activity.startActivityForResult(intent, 601)
                }
                AnalyticsLogger.logWatermarkEvent("wtmk_preview_click_from_result")
                EventLogger.log("result", "result_watermark_click")
                // This event is logged in addition to the two above, and only when the result
                // state's capture mode is ID_CARD.
                if (activity.resultState.captureMode == CaptureMode.ID_CARD) {
                    AnalyticsLogger.logIdCardEvent("IDCard_result_click_watermark")
                }
                Unit
            }

            // Unlike most branches, this one returns whatever Hd_2.f returns for the target and
            // the argument after its cast.
            8 -> Hd_2.f(target as Hd_2, arg as InMobiNative)

            9 -> {
                val sheet = target as ToolSheet
                // The panel is closed before the close notification, so whatever runs on
                // notification sees it already closed.
                sheet.closePanel()
                sheet.notifyClosed()
                Unit
            }

            10 -> {
                val view = target as View
                // Any state other than VISIBLE, INVISIBLE included, becomes VISIBLE. VISIBLE
                // becomes GONE rather than INVISIBLE, so toggling twice never restores INVISIBLE.
                view.visibility = if (view.visibility != View.VISIBLE) View.VISIBLE else View.GONE
                Unit
            }

            else -> {
                // Reached for every kind outside 0 through 10. It chooses between two media
                // permission requests based on whether the pb_irmp flag is already set.
                val activity = target as SelectPhotoFromAlbumActivity
                val settings = AppSettings.FACTORY.getInstance(activity)
                // The flag is read from preferences once and cached afterwards
                if (settings.mediaPermissionAsked == null) {
                    settings.mediaPermissionAsked =
                        AppPreferences.getInstance(settings.context).prefs.getBoolean("pb_irmp", false)
                }
                // When the flag is true, a message with what 123 is queued on the activity's
                // handler for one second later, and then the request goes out with code 1003.
                if (settings.mediaPermissionAsked!!) {
                    activity.messageHandler.sendEmptyMessageDelayed(123, 1000L)
                    MediaPermissions.requestMediaPermission(activity, 1003)
                } else {
                    // When the flag is false, the request goes out with code 1002 and the flag
                    // becomes true in both the cached settings and preferences, so every later
                    // call takes the 1003 path.
                    MediaPermissions.requestMediaPermission(activity, 1002)
                    val updated = AppSettings.FACTORY.getInstance(activity)
                    updated.mediaPermissionAsked = true
                    AppPreferences.putBoolean(AppPreferences.getInstance(updated.context), "pb_irmp", true)
                }
                Unit
            }
        }
    }
}
