/*
 * Runs one of several deferred UI actions, chosen by the integer kind, after casting target to the
 * type that action needs. Kind 0 hides the camera cover and copies the batch preview image. Kind 1
 * starts a player. Kind 2 starts loading animations for filter previews still pending, and kinds 3
 * and 4 call static helpers on their target. Any other kind only casts the target, and a target of
 * the wrong type fails with ClassCastException when run.
 */
package app.click

import android.os.SystemClock
import android.view.View
import app.mivora.NetTaskRegistry
import app.log.ErrorLogger
import app.ui.callbacks.MediaPlayerHolder
import com.inmobi.media.kb
import com.inmobi.media.t2_2
import pdf.scanner.scannerapp.free.pdfscanner.process.capture.CameraPanelView
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterActivity
import reporting.EventReporter

class DeferredViewTask(@JvmField val target: Any?, @JvmField val kind: Int) : Runnable {

    /**
     * Builds a kind-5 task that keeps only the listener; tag and message are not stored anywhere.
     */
    constructor(listener: EventReporter.Listener?, tag: String?, message: String?) : this(listener, 5)

    override fun run() {
        when (kind) {
            0 -> {
                val panel = target as CameraPanelView
                // Any Throwable from these view updates is logged under a fixed key instead of
                // escaping run().
                try {
                    panel.coverCameraView.visibility = View.INVISIBLE
                    panel.batchPreviewPreIV.setImageDrawable(panel.batchPreviewIV.drawable)
                } catch (e: Throwable) {
                    ErrorLogger.log("cpvtpfa", e)
                }
            }
            1 -> (target as MediaPlayerHolder).player.start()
            2 -> {
                val adapter = (target as FilterActivity).filterAdapter
                // The flag is set before the loop, so this pass runs at most once per adapter;
                // later runs skip it.
                if (adapter != null && !adapter.pendingHandled) {
                    adapter.pendingHandled = true
                    // Iterates over a copied list, so changes to pendingNames made during
                    // startLoading cannot disturb the iteration.
                    for (name in adapter.pendingNames.toList()) {
                        val file = adapter.files.firstOrNull { it.path == name } ?: continue
                        adapter.files.indexOf(file)
                        // A processed name always goes on, but an unprocessed one goes on only if
                        // NetTaskRegistry has a task for it that is in progress.
                        if (!adapter.processedNames.contains(name)) {
                            val task = NetTaskRegistry.getTask(name)
                            if (task == null || !task.inProgress) {
                                continue
                            }
                        }
                        // The start time is recorded before the holder checks, so it is stored
                        // even when no animation starts.
                        adapter.startTimes[name] = SystemClock.elapsedRealtime()
                        val holder = adapter.findViewHolder(file, null)
                        // Loading starts only for a found holder whose loading view is visible and
                        // has no animator yet, so a running animation is not started twice.
                        if (holder == null || holder.loadingView.visibility != View.VISIBLE || holder.loadingAnimator != null) {
                            continue
                        }
                        adapter.startLoading(holder, name)
                    }
                }
            }
            3 -> kb.b(target as kb)
            4 -> t2_2.d(target as t2_2)
            else -> target as EventReporter.Listener
        }
    }
}
