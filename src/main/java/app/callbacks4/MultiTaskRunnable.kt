/*
 * A deferred task chosen by kind. Kind 0 calls Qm.a, kind 1 reports accumulated playback time, and
 * kind 2 checks the device for root indicators. Any other kind runs a SkipButtonMarginRunnable for
 * a guide view holder. The playback branch reads and resets a timer, then sends a playbackDuration
 * event through AdCallbacks.connectivityGuard when one is set. The root check runs four checks in
 * order and stops at the first positive one. It stores "1" or "0" under "rooted" in the shared map
 * while holding the detector's monitor.
 */
package app.callbacks4

import android.os.Build
import android.os.SystemClock
import android.text.TextUtils
import android.view.ViewGroup.MarginLayoutParams
import app.log.ErrorLogger
import com.inmobi.media.Qm
import app.splash.GuideAdapter
import app.splash.SkipButtonMarginRunnable
import ads.ui.AdCallbacks
import ads.ui.MediaTracker
import ads.ui.PlaybackMonitor
import ads.ui.RootDetector
import app.join.AdLog
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.util.HashMap

/**
 * [Runnable] that runs one of several tasks, chosen by [kind], on two captured arguments.
 */
internal class MultiTaskRunnable(
    private val kind: Int,

    private val firstArg: Any?,

    private val secondArg: Any?,
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> Qm.a(
                firstArg as Qm,
                secondArg as String,
            )

            1 -> {
                val tracker = secondArg as MediaTracker
                // getAndSet(0.0) reads and resets the timer in a single call, so each stretch of
                // time is reported once and the next report starts from zero.
                val f = (firstArg as PlaybackMonitor.PlaybackListener)
                    .timer.getAndSet(0.0).toFloat()
                // The event is sent only when AdLog.compare(0f, f) returns -1. Any other result
                // skips reporting for this run, although the timer has already been reset.
                if (AdLog.compare(0f, f) == -1) try {
                    val params = HashMap<String, String?>()
                    params["duration"] = PlaybackMonitor.durationFormat.format(f)
                    // elapsedRealtime is milliseconds since boot, not wall-clock time.
                    params["localTimestamp"] = SystemClock.elapsedRealtime().toString()
                    val event = tracker.createEvent("playbackDuration")
                    val connectivityGuard = AdCallbacks.connectivityGuard
                    // If no guard is installed, the event is built but never sent.
                    if (connectivityGuard != null) connectivityGuard.track(event, params, 1, null)
                } catch (th: Throwable) {
                    // Any throwable from formatting, building or tracking the event is logged as a
                    // warning, so the task itself does not throw.
                    AdLog.warn("PlaybackTracker", "Unexpected exception: " + th.message + "\nexception=" + AdLog.stackTraceOf(th))
                }
            }

            2 -> {
                val instance = firstArg as RootDetector
                val info = secondArg as HashMap<String, String>

                // Build signed with test keys
                val tags = Build.TAGS
                // When Build.TAGS is null, this first check is negative.
                var rooted = tags != null && tags.contains("test-keys")

                // Known su binary locations
                if (!rooted) {
                    val paths = arrayOf(
                        "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
                        "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
                        "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su",
                    )
                    // The loop stops at the first existing path. File.exists also returns false
                    // when the app cannot see the path.
                    for (path in paths) {
                        if (File(path).exists()) {
                            rooted = true
                            break
                        }
                    }
                }

                // su reachable through "which"
                if (!rooted) {
                    val runtime = Runtime.getRuntime()
                    // Three forms of the lookup are tried. The first to produce non-empty output
                    // marks the device as rooted. A command that fails to start or read throws and
                    // falls through to the next one.
                    val commands = arrayOf("/system/xbin/which su", "/system/bin/which su", "which su")
                    for (command in commands) {
                        var process: Process? = null
                        try {
                            val started = runtime.exec(command)
                            process = started
                            // Output lines are joined without separators, since only whether any
                            // output appeared matters here.
                            val output = BufferedReader(InputStreamReader(started.inputStream)).use { reader ->
                                val builder = StringBuilder()
                                while (true) {
                                    val line = reader.readLine() ?: break
                                    builder.append(line)
                                }
                                started.destroy()
                                builder.toString()
                            }
                            if (!TextUtils.isEmpty(output)) {
                                rooted = true
                                break
                            }
                        } catch (e: Throwable) {
                            // ignored, the next command is tried
                        } finally {
                            // finally destroys the process even when starting it or reading its
                            // output throws.
                            process?.destroy()
                        }
                    }
                }

                // Magisk mount points
                if (!rooted) {
                    // This process's own mount table lists the mounts visible to the app.
                    val mountsPath = "/proc/${android.os.Process.myPid()}/mounts"
                    try {
                        BufferedReader(InputStreamReader(FileInputStream(mountsPath))).use { reader ->
                            val markers = arrayOf(
                                "/sbin/.magisk/", "/sbin/.core/mirror", "/sbin/.core/img",
                                "/sbin/.core/db-0/magisk.db",
                            )
                            while (true) {
                                val line = reader.readLine() ?: break
                                for (marker in markers) {
                                    if (line.contains(marker)) {
                                        rooted = true
                                        // This break leaves only the marker loop. Later lines are
                                        // still read, but rooted stays true.
                                        break
                                    }
                                }
                            }
                        }
                    } catch (e: Throwable) {
                        // ignored, mounts are not readable
                    }
                }

                // The map write happens while holding the RootDetector's monitor, since HashMap
                // does no locking of its own.
                synchronized(instance) {
                    info["rooted"] = if (rooted) "1" else "0"
                }
            }

            else -> {
                // Runs the margin task at once on the current thread instead of posting it.
                SkipButtonMarginRunnable(firstArg as GuideAdapter, secondArg as GuideAdapter.GuideViewHolder).run()
            }
        }
    }
}
