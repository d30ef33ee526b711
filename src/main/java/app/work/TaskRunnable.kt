/*
 * Runs one of several unrelated jobs chosen by the kind number fixed at construction, casting
 * target to the type that job needs, so a mismatched pair fails with ClassCastException. Each run
 * does its job once, and repeating jobs reschedule themselves through their target. Any other kind
 * calls target as a function and drops the result.
 */
package app.work

import logging.Logger2
import worktimer.AlarmScheduler
import app.dispatch.ActivityTimer
import app.config2.ServerConfig
import app.log.ErrorLogger
import ads.ui.CountdownTimer
import camera.CameraHelper
import camera.FilterListAdapter
import scheduling.Scheduler
import adsdk.SdkInitializer
import app.join.AdLog
import android.content.pm.PackageManager
import android.os.Handler
import android.text.TextUtils
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.sidesheet.SideSheetBehavior
import com.my.target.common.MyTargetContentProvider
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.guide.SplashActivity

class TaskRunnable(private val kind: Int, private val target: Any) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val worker = target as DelayedWorkHandler
                // Moving state from 0 to 1 lets the work start at most once per handler; later
                // runs only log.
                if (worker.state == 0) {
                    worker.state = 1
                    Logger2.get().debug(DelayedWorkHandler.TAG, "onAllConstraintsMet for " + worker.workId)
                    // If the processor refuses the token, the work is stopped and no time limit is
                    // armed.
                    if (worker.dispatcher.processor.startWork(worker.token, null)) {
                        val timeLimiter = worker.dispatcher.workTimer
                        val workSpecId = worker.workId
                        // Under the lock, any earlier timer for this id is stopped before the new
                        // one is stored, so each id keeps one timer and one listener; the timer
                        // fires after 600000 ms, which is ten minutes.
                        synchronized(timeLimiter.lock) {
                            Logger2.get().debug(AlarmScheduler.TAG, "Starting timer for $workSpecId")
                            timeLimiter.stopTimer(workSpecId)
                            val delayedWorkTimeLimiter = AlarmScheduler.DelayedRunnable(timeLimiter, workSpecId)
                            timeLimiter.timerMap.put(workSpecId, delayedWorkTimeLimiter)
                            timeLimiter.listeners.put(workSpecId, worker)
                            (timeLimiter.runnableScheduler.handler as Handler).postDelayed(delayedWorkTimeLimiter, 600000L)
                        }
                    } else {
                        worker.stopWork()
                    }
                } else {
                    Logger2.get().debug(DelayedWorkHandler.TAG, "Already started work for " + worker.workId)
                }
            }
            1 -> {
                val cameraHelper = target as CameraHelper
                // Replaces the pending task with a newly scheduled one built from the previous
                // pending task and the helper.
                cameraHelper.pendingTask = Scheduler.schedule(30, FilterListAdapter(cameraHelper.pendingTask, cameraHelper))
            }
            2 -> {
                val timer = target as ActivityTimer
                // From 300000 on, the owner is flagged as timed out and the count restarts at
                // zero, so the flag is set again only after another full span.
                if (timer.elapsedMillis >= 300000L) {
                    timer.listener.outer.timedOut = true
                    timer.elapsedMillis = 0L
                }
            }
            3 -> {
                val runnable = target as SideSheetBehavior.StateSettlingTracker
                // Clearing the flag first lets the tracker be posted again; settling continues
                // while the drag helper still moves, otherwise the state is set only if it is
                // still 2.
                runnable.isContinueSettlingRunnablePosted = false
                val outer = runnable.outer
                val dragHelper = outer.viewDragHelper
                if (dragHelper != null && dragHelper.shouldContinue()) {
                    runnable.continueSettlingToState(runnable.targetState)
                } else {
                    if (outer.state == 2) {
                        outer.setStateInternal(runnable.targetState)
                    }
                }
            }
            4 -> {
                val timer = target as CountdownTimer
                val state = timer.state
                // State 0 finishes at once; state 1 takes 200 off per run while other states keep
                // the time, and both reschedule while time remains. With 300 left in state 1, one
                // run leaves 100 and the next reaches -100 and finishes.
                if (state != 0) {
                    if (state == 1) {
                        timer.remainingTime -= 200L
                    }
                    if (timer.remainingTime > 0L) {
                        timer.scheduleNext()
                        return
                    }
                }
                timer.finish()
            }
            5 -> {
                val provider = target as MyTargetContentProvider
                try {
                    // A null context, missing metadata or a non-integer value throws and is only
                    // logged, so initialization is skipped.
                    val context = provider.context!!
                    val packageInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                    val metaData = packageInfo.metaData
                    // Only an explicit 0 disables initialization; an absent key gives null and
                    // still initializes.
                    val autoInitMode = metaData.get("com.my.target.autoInitMode") as Int?
                    if (autoInitMode == null || autoInitMode != 0) {
                        AdLog.log("Start autoinitialization")
                        SdkInitializer.initialize(context)
                    }
                } catch (e: Throwable) {
                    val message = "Autoinitialization failed - " + e.message
                    AdLog.log(message)
                }
            }
            6 -> {
                val activity = target as SplashActivity
                try {
                    activity.lottieView = activity.findViewById<LottieAnimationView>(R.id.animation_view_filter1)
                    activity.lottieView.setAnimation("progress_bar.json")
                    activity.lottieView.setRepeatCount(-1)
                    activity.lottieView.setRepeatMode(1)
                    val adsConfiguration = ServerConfig.singletonProvider.getInstance()
                    val animationSpeed = adsConfiguration.getAnimationScale(activity)
                    // Speed is the reciprocal of the scale, negated in right-to-left locales so
                    // playback runs backwards: a scale of 0.5 there gives -2. A scale of 0 keeps
                    // the default speed, and errors here are logged while playback continues.
                    if (animationSpeed != 0.0f) {
                        try {
                            activity.lottieView.speed = (1.0f / animationSpeed) * (if (TextUtils.getLayoutDirectionFromLocale(activity.resources.configuration.locales[0]) == 1) -1 else 1)
                        } catch (e: Exception) {
                            ErrorLogger.logError("saltvsp", e)
                        }
                    }
                    activity.lottieView.playAnimation()
                    // An exception in any earlier step skips showing the next screen, because the
                    // outer catch only logs it.
                    activity.showNextScreen()
                } catch (e: Exception) {
                    ErrorLogger.logError("splavpa", e)
                }
            }
            else -> {
                (target as () -> Any?).invoke()
            }
        }
    }
}
