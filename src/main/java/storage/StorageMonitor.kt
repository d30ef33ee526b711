/*
 * Watches the pdf_file folder under the app's files directory for entries that are created,
 * deleted or moved, and for the deletion of the folder itself. Each event is posted to the main
 * thread as onChanged or onRemoved. start replaces any earlier watcher. stop ends watching and
 * drops callbacks that were posted but have not run yet.
 */
package storage

import android.app.Activity
import android.os.FileObserver
import android.os.Handler
import android.os.Looper
import java.io.File

/**
 * Watches the app's document folder while the home screen is shown and reports changes on the
 * main thread.
 */
class StorageMonitor(private val activity: Activity) {

    interface Listener {
        fun onChanged()
        fun onRemoved()
    }

    private val handler = Handler(Looper.getMainLooper())
    private var observer: FileObserver? = null

    fun start(listener: Listener) {
        stop()
        val dir = File(activity.filesDir, "pdf_file")
        val mask = FileObserver.CREATE or FileObserver.DELETE or FileObserver.MOVED_FROM or
            FileObserver.MOVED_TO or FileObserver.DELETE_SELF
        observer = object : FileObserver(dir, mask) {
            override fun onEvent(event: Int, path: String?) {
                // FileObserver calls onEvent on its own background thread, which is why each event
                // is posted to the main thread.
                if (event and FileObserver.DELETE_SELF != 0) {
                    handler.post { listener.onRemoved() }
                } else {
                    handler.post { listener.onChanged() }
                }
            }
        }.also { it.startWatching() }
    }

    fun stop() {
        observer?.stopWatching()
        observer = null
        handler.removeCallbacksAndMessages(null)
    }
}
