/*
 * Selects one of ten actions by kind, casting the stored target and the single argument as each
 * branch requires. The screen branches return Unit; they cover the camera shutter, batch rotate,
 * watermark, PDF preview, welcome, feedback and scan settings. Kinds 4 and 5 return whatever their
 * forwarded call gives, and kind 6 returns a Boolean. Kind 1 pairs a lazily created page dialog
 * with an IO coroutine. Kind 6 tests a PushDocument against a HashSet target only when the
 * document carries a page delete intent.
 */
package app.click

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.batch.adapter.rotateLeftCoroutine
import app.clicklisteners.PageIndicatorBaseDialog
import app.context.FeedbackBaseActivity
import analytics.EventLogger
import app.pdfpreview.PdfPreviewAdapter
import app.sync5.PushDocument
import app.ui.callback.ChoiceDialog
import com.inmobi.media.f3_2
import com.inmobi.media.sm
import consent.PolicyLauncher
import document.AiDocumentType
import kotlin.coroutines.Continuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import pdf.scanner.scannerapp.free.pdfscanner.guide.WelcomeActivity
import pdf.scanner.scannerapp.free.pdfscanner.home.setting.ScanSettingsActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.capture.CameraIDCardTypeCoverView
import pdf.scanner.scannerapp.free.pdfscanner.process.capture.CameraPanelView
import pdf.scanner.scannerapp.free.pdfscanner.process.file.batch.BatchEditAiDocumentActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.mark.WatermarkActivity
import java.util.HashSet

class ViewActionLambda(@JvmField val target: Any?, @JvmField val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(input: Any?): Any {
        val variant = kind
        val self = target
        return when (variant) {
            0 -> {
                val it = input as View
                CameraPanelView.DEFAULT_VALUE
                val self = self as CameraPanelView
                // With the ID card type chosen and its cover view visible, a click only shows
                // loading on that cover and returns early, so no shot is taken and the listener is
                // never called.
                val isIdType = self.currentState == AiDocumentType.ID_CARD && self.idCardTypeCoverView.getIsMakeItVisible()
                if (isIdType) {
                    self.idCardTypeCoverView.showLoading()
                    return Unit
                }
                val callback = self.listener
                if (callback != null) {
                    // The shot is taken with the panel's snapped device orientation.
                    val pos = self.orientationDegree
                    callback.onShutterClick(pos)
                    Unit
                } else {}
                Unit
            }
            1 -> {
                val it = input as View?
                val self = self as BatchEditAiDocumentActivity
                // The dialog is created once and kept on the activity, so later clicks reuse the
                // same instance.
                if (self.progressUpdater == null) {
                    self.progressUpdater = PageIndicatorBaseDialog()
                }
                val step = self.progressUpdater
                if (step != null) {
                    val fm = self.supportFragmentManager
                    // The dialog is shown with 1 as its page argument before the rotation starts
                    // on Dispatchers.IO; the launch is not awaited, so the left click event is
                    // logged right away.
                    step.showWithPages(fm, 1)
                    Unit
                } else {}
                self.launch(Dispatchers.IO) { rotateLeftCoroutine(self) }
                EventLogger.logEvent("batch_edit", "batch_edit_left_click")
                Unit
            }
            2 -> {
                val it = input as View
                val self = self as WatermarkActivity
                val test = WatermarkActivity.DEFAULT_INDEX
                self.finish()
                Unit
            }
            3 -> {
                val unused = input as View
                val self = self as PdfPreviewAdapter
                val ctx = self.context
                // The click is relayed to the adapter's context, which refreshes its tools state;
                // the clicked view itself is not used.
                ctx.updateToolsState()
                Unit
            }
            4 -> {
                val cont = input as Continuation<*>
                val self = self as com.moloco.sdk.acm.db.j_2
                com.moloco.sdk.acm.db.c_2.a_2.a(self, cont)
            }
            5 -> {
                sm.a(self as sm, input as f3_2)
            }
            6 -> {
                val doc = input as PushDocument
                // A document without the page delete intent gives false at once; otherwise the
                // result is whether its uuid is in the target set, e.g. intent set and uuid
                // present gives true.
                val deleting = if (doc.hasPageDeleteIntent) {
                    val uuid = doc.uuid
                    val set = self as HashSet<*>
                    val exists = set.contains(uuid)
                    exists
                } else {
                    val contains = false
                    contains
                }
                deleting
            }
            7 -> {
                val it = input as AppCompatTextView
                val self = self as WelcomeActivity
                val label = WelcomeActivity.DEFAULT_VALUE
                val resources = self.getResources()
                // The raw id is resolved through Resources.getColor and passed with the activity
                // to the policy screen.
                val color = resources.getColor(2131099729)
                PolicyLauncher.openPolicy(color, self)
                Unit
            }
            8 -> {
                val it = input as View
                val self = self as FeedbackBaseActivity
                val test = FeedbackBaseActivity.unusedFlag
                val idx = ChoiceDialog.DEFAULT_INDEX
                // A fresh ChoiceDialog is built on every click with the activity in both argument
                // slots, and initContent runs before show.
                val dialog = ChoiceDialog(self, self)
                dialog.initContent()
                dialog.show()
                Unit
            }
            else -> {
                // Any kind of 9 or more, or below 0, reaches this branch and closes the scan
                // settings screen.
                val it = input as View?
                val self = self as ScanSettingsActivity
                val test = ScanSettingsActivity.DEFAULT_VALUE
                self.finish()
                Unit
            }
        }
    }
}
