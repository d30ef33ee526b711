/*
 * Finds the first child of the activity's content FrameLayout and registers a GlobalLayoutListener
 * built with this watcher, which can then reach contentView, listener and counter.
 */
package app.util4

import android.view.View
import android.widget.FrameLayout
import pdf.scanner.scannerapp.free.pdfscanner.process.mark.EditWatermarkActivity

internal class ContentLayoutWatcher(activity: EditWatermarkActivity) {

    /** Told when the soft keyboard opens or closes over the content. */
    interface Listener {
        fun onKeyboardVisibleChanged(visible: Boolean)
    }

    internal val contentView: View
    /**
     * Renamed so the property setter does not share a JVM signature with setListener.
     */
    @set:JvmName("assignListener")
    internal var listener: Listener? = null
    internal var counter = 0

    init {
        contentView = (activity.findViewById<View>(android.R.id.content) as FrameLayout).getChildAt(0)
        contentView.viewTreeObserver.addOnGlobalLayoutListener(GlobalLayoutListener(this))
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }
}
