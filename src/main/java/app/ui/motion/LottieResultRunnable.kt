/*
 * Does one of two things by type: it advances a ripple animation frame and reposts itself, or it
 * delivers the result held by a u_2 task to that task's listeners. For any type other than 0, d
 * holds the result, with a as the success value and b as the throwable. Success values go to the
 * listeners in a and throwables to the listeners in b. When a throwable has no listeners in b, a
 * warning is logged only while its message is absent from b_2.a.
 */
package app.ui.motion

import android.util.Log
import d4.q_2
import d4.u_2
import p4.b_2
import pdf.scanner.scannerapp.free.pdfscanner.view.RippleWaveView
import java.util.ArrayList

class LottieResultRunnable(val target: Any, val type: Int) : Runnable {

    override fun run() {

        when (type) {

            0 -> {
                val support = target as RippleWaveView
                // Once running is false, the next scheduled run neither updates the waves nor
                // reposts, which ends the loop.
                if (support.running) {
                    RippleWaveView.updateWaves(support)
                    support.invalidate()
                    // The same runnable instance is reposted, so one object drives the whole loop
                    // at a pace of waveInterval.
                    support.postDelayed(this, support.waveInterval)
                }
            }

            else -> {
                val task = target as u_2<*>
                // Nothing is delivered when d is null.
                if (task.d != null) {
                    val compositionResult = task.d!!
                    val composition = compositionResult.a
                    if (composition != null) {
                        synchronized(task) {
                            // Listeners are copied under the task's lock and then called on the
                            // copy, so a listener that changes the list during onResult does not
                            // disturb the iteration.
                            ArrayList(task.a).forEach { listener ->
                                (listener as q_2<Any?>).onResult(composition)
                            }
                        }
                    } else {
                        val throwable = compositionResult.b
                        synchronized(task) {
                            val listenersCopy = ArrayList(task.b)
                            if (!listenersCopy.isEmpty()) {
                                listenersCopy.forEach { failureListener ->
                                    (failureListener as q_2<Any?>).onResult(
                                        throwable
                                    )
                                }
                            } else {
                                // Warn only once when no failure listener is registered
                                val logTag = "LOTTIE"
                                val warningMessage =
                                    "Lottie encountered an error but no failure listener was added:"
                                // b_2.a records warnings that have already been logged, so this
                                // message is written at most once while it stays in that
                                // collection.
                                val cache = b_2.a
                                if (!cache.contains(warningMessage)) {
                                    Log.w(
                                        logTag,
                                        warningMessage,
                                        throwable
                                    )
                                    cache.add(warningMessage)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
