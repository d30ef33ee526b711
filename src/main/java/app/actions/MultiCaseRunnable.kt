/*
 * A single Function0 that runs one of seven actions on target, chosen by kind. Target must have
 * the type that branch casts to, or the cast throws ClassCastException. The branches build a
 * spinning animation for the backup icon, log around a call on k_2, delegate to other helpers,
 * decide how the file-size dialog shows an ad, or look up a RecyclerView.
 */
package app.actions

import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.recyclerview.widget.RecyclerView
import app.ads.AdDialogController
import app.ads.DialogLauncher
import app.ads.InterstitialAdLoader
import app.ads.SplashAdLoader
import app.util4.AnalyticsLogger
import app.sync.SyncItemResolver
import app.sync8.SyncItem
import com.inmobi.media.Ld_2
import com.inmobi.media.Md_2
import com.inmobi.media.kp
import com.inmobi.media.z3_2
import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.internal.publisher.k_2
import com.moloco.sdk.publisher.createAdInfo
import pdfexport.sizedialog.AdClosedListener
import pdfexport.sizedialog.FileSizeDialog
import pdf.scanner.scannerapp.free.pdfscanner.drive.SyncBackupActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.sign.SignatureActivity

class MultiCaseRunnable(val target: Any?, val kind: Int) : Function0<Any?> {

    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                // Returns the animator unstarted: one full 0-to-360 degree turn every 1000 ms at
                // constant speed, repeated without end because a repeatCount of -1 is
                // ValueAnimator.INFINITE. The caller must start and cancel it.
                val icon = (target as SyncBackupActivity).ivBackUpNowAction
                val animator = ObjectAnimator.ofFloat(icon, View.ROTATION, 0.0f, 360.0f)
                animator.duration = 1000L
                animator.interpolator = LinearInterpolator()
                animator.repeatCount = -1
                return animator
            }
            1 -> {
                val listener = target as k_2
                val tag = "RewardedInterstitialAdShowListenerImpl"
                // Both paths write a log line; listener.a is called, with ad info built from
                // listener.d, only when listener.e is true.
                if (listener.e) {
                    MolocoLogger.info(
                        tag,
                        "onCloseOrSkipButtonShown called - granting reward as skip button is now available (feature flag enabled)"
                    )
                    listener.a(createAdInfo(listener.d))
                } else {
                    MolocoLogger.info(
                        tag,
                        "onCloseOrSkipButtonShown called - skip button shown but reward requires user click (feature flag disabled)"
                    )
                }
                return Unit
            }
            2 -> {
                val item = target as SyncItem
                return SyncItemResolver.resolve(item)
            }
            3 -> {
                return Ld_2.c(target as Ld_2)
            }
            4 -> {
                return kp.a(target as kp)
            }
            5 -> {
                return z3_2.a(target as Md_2)
            }
            6 -> {
                val dialog = target as FileSizeDialog
                // When the dialog is not resumed, nothing is shown and resumeAdPending is set to
                // true instead. After a resumed run the flag is cleared, even when activity is
                // null and nothing was shown.
                if (dialog.resumed) {
                    val activity = dialog.activity
                    if (activity != null) {
                        val adLoader = dialog.adLoader
                        // Fallbacks in order: first the dialog's own ad loader; if it has no ad, a
                        // splash or interstitial ad through DialogLauncher; if neither can show,
                        // updateDailyExportCount(false, ...) runs and the sheet expands. This last
                        // step is the same as when show returns false.
                        if (adLoader.isAdAvailable()) {
                            val resultListener = FileSizeDialog.AdResultListener(dialog, activity)
                            val shown = adLoader.show(dialog.activity, resultListener)
                            if (shown) {
                                AnalyticsLogger.logWatchAd("watch_ad_success")
                            } else {
                                FileSizeDialog.updateDailyExportCount(false, activity, dialog.listener)
                                dialog.expandSheet()
                            }
                        } else if (SplashAdLoader.getInstance().canShow(activity) ||
                            InterstitialAdLoader.getInstance().canShow(activity)
                        ) {
                            val closedListener = AdClosedListener(dialog, activity)
                            val controller = AdDialogController(dialog, activity)
                            adLoader.listener = null
                            adLoader.userCallback = null
                            DialogLauncher.showDefault(activity, controller, closedListener, 8)
                        } else {
                            FileSizeDialog.updateDailyExportCount(false, activity, dialog.listener)
                            dialog.expandSheet()
                        }
                    }
                    dialog.resumeAdPending = false
                } else {
                    dialog.resumeAdPending = true
                }
                return Unit
            }
            else -> {
                // findViewById returns null if the id is not in the activity's current layout.
                val list = (target as SignatureActivity).findViewById<RecyclerView>(2131363099)
                return list
            }
        }
    }
}
