/*
 * Runs one of six UI actions on a target passed as Any, chosen by type: start the polygon border
 * animator, update the camera crop overlay, refresh the sort adapter, invoke a WatermarkLambda, or
 * report a web view close. For any other type, it sets a bottom sheet's peek height to the sheet
 * view's measured height.
 */
package app.ui.motion

import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.log.ErrorLogger
import com.google.android.material.bottomsheet.BottomSheetBehavior
import pdf.scanner.scannerapp.free.pdfscanner.process.capture.CameraDocCoverView
import pdf.scanner.scannerapp.free.pdfscanner.process.function.sort.SortAiDocumentActivity
import pdf.scanner.scannerapp.free.pdfscanner.view.AnimatedImagePolygonBorderView
import restore.WatermarkLambda
import app.join.AdLog
import ads.ui.Analytics
import ads.ui.WebViewReachability
import app.debug.ui.FileSizeAdSheet

class TargetTaskRunnable(val target: Any, val type: Int) : Runnable {
    override fun run() {
        when (type) {
            0 -> {
                val support = target as AnimatedImagePolygonBorderView
                support.animator.start()
            }

            1 -> {
                val support = target as CameraDocCoverView
                support.updateCropOverlay()
            }

            2 -> {
                val support = target as SortAiDocumentActivity
                support.adapter?.notifyDataSetChanged()
            }

            3 -> {
                val support = target as WatermarkLambda
                support.invoke()
            }

            4 -> when {
                (target as WebViewReachability).shown -> {
                    Analytics.trackEvent(target.host.session.tracker, "webviewClosed", 2, null)
                    AdLog.log(null, "WebViewReachability: webview closed")
                }

                else ->
                    AdLog.log(null, "WebViewReachability: !!! Rare bug occurred: call 'webview closed' without 'webview shown'")
            }

            else -> run {
                val support = target as FileSizeAdSheet
                try {
                    // The sheet view's parent must use CoordinatorLayout.LayoutParams. A null view
                    // or different layout params throw inside the try and are logged, and a null
                    // behavior leaves the peek height unchanged.
                    val bottomSheetBehavior =
                        (support.view!!.parent as View).layoutParams as CoordinatorLayout.LayoutParams
                    val bottomSheetBehavior1 = bottomSheetBehavior.behavior as BottomSheetBehavior<*>?
                    bottomSheetBehavior1?.setPeekHeight(support.view!!.measuredHeight)
                } catch (ie: Exception) {
                    ErrorLogger.logError("osdoff", ie)
                }
            }
        }
    }
}
