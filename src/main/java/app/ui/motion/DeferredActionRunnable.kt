/*
 * Dispatches one of seven deferred actions on a target passed as Any, with the action chosen by
 * type; each branch casts the target and throws ClassCastException on a mismatch. The actions are
 * a scan tip background update, putting the document adapter into select mode at the current
 * holder, and releasing a video surface. Two branches make calls on ib and p2_2. The last two are
 * countdown ticks that take 200 from remainingMillis on each run and then either finish or
 * continue.
 */
package app.ui.motion

import com.inmobi.media.ib
import com.inmobi.media.p2_2
import ads.ui.AutoCloseCountdown
import ads.ui.CloseButtonTimer
import pdf.scanner.scannerapp.free.pdfscanner.process.file.AiDocumentActivity
import pdf.scanner.scannerapp.free.pdfscanner.view.ScanTipView
import app.util4.ViewHolderUtils
import video.VideoSurfaceOwner

class DeferredActionRunnable(val target: Any, val type: Int) : Runnable {

    override fun run() {
        when (type) {

            0 -> {
                val support = target as ScanTipView
                ScanTipView.updateBottomBg(support)
            }

            1 -> {
                val support = target as AiDocumentActivity
                val adapter = support.adapter
                val photoList = adapter.items

                // The branch returns without changes when the list is empty, when there is no
                // current holder, or when the holder's position falls outside the list, such as a
                // negative position.
                if (photoList.isEmpty()) {
                    return
                }

                val holder = adapter.currentHolder ?: return
                val position = ViewHolderUtils.getSafeAdapterPosition(holder)

                if (position < 0 || position >= photoList.size) {
                    return
                }

                // On first entry to select mode, only the holder's item stays selected. The
                // current holder is rebound directly, and every other row is refreshed through
                // notifyItemChanged.
                if (!adapter.inSelectMode) {
                    adapter.inSelectMode = true
                    for (i in 0 until photoList.size) {
                        photoList[i].selected = i == position
                    }
                    adapter.bindSelection(holder)
                    for (i in 0 until photoList.size) {
                        if (i != position) {
                            adapter.notifyItemChanged(i)
                        }
                    }
                } else {
                    // When select mode is already on, this item is added to the selection without
                    // clearing the others, and only its holder is rebound.
                    adapter.inSelectMode = true
                    photoList[position].selected = true
                    adapter.bindSelection(holder)
                }

                // The show event is logged only while the flag is false, and the flag is set on
                // every run, so the event is logged once.
                if (!support.hasLoggedSelectShow) {
                    analytics.EventLogger.logEvent(
                        "file_details_select",
                        "file_details_select_show",
                    )
                }

                support.hasLoggedSelectShow = true
                support.refreshSelectionUi(false)
            }

            2 -> {
                val support = target as VideoSurfaceOwner
                val surface = support.surface
                // Listeners are told only when a surface existed. The texture and surface are then
                // released and both fields nulled, so a second run just reassigns nulls.
                if (surface != null) {
                    for (listener in support.surfaceListeners) {
                        listener.onSurfaceDestroyed()
                    }
                }
                val surfaceTexture = support.surfaceTexture
                surfaceTexture?.release()
                surface?.release()
                support.surfaceTexture = null
                support.surface = null
            }

            3 -> {
                val support = target as ib
                ib.e(support)
            }

            4 -> {
                val support = target as p2_2
                p2_2.a(support)
            }

            5 -> {
                val support = target as AutoCloseCountdown
                // Each tick takes 200 off the remaining time; for example, 500 goes to 300, then
                // 100, then -100, and finish runs on the third tick, while scheduleTick queues the
                // next tick until then.
                val autoCloseRemainingMillis =
                    support.remainingMillis - 200L
                support.remainingMillis = autoCloseRemainingMillis

                if (autoCloseRemainingMillis <= 0L) {
                    support.finish()
                } else {
                    support.scheduleTick()
                }
            }

            else -> {
                val support = target as CloseButtonTimer
                val timerListener = support.timerListener
                if (timerListener != null) {
                    // The listener receives the remaining time in seconds before the decrement;
                    // for example, 1200 reports 1.2.
                    val i = support.remainingMillis.toDouble() / 1000.0
                    timerListener.onTick(i)
                }

                // While time remains, the run only decrements and returns. Starting at 400, the
                // runs report 0.4, 0.2 and 0.0, and the third run shows the close view.
                if (support.remainingMillis > 0) {
                    support.remainingMillis -= 200L
                    return
                }

                support.closeView.setCloseVisible(true)
                val timerListener2 = support.timerListener
                // onFinished is called, and tickRunnable removed from ticker, only when a listener
                // is set.
                if (timerListener2 != null) {
                    timerListener2.onFinished(true)
                    val i2 = support.tickRunnable
                    support.ticker.remove(i2)
                }
            }
        }
    }
}
