/*
 * A one-shot layout listener. On the observed view's layout it removes itself and measures how far
 * that view's bottom reaches below the top of the page index text, then hands the result to the
 * adapter as preview bounds. If the text is not laid out yet, the measurement is deferred to a
 * PreviewBoundsLayoutListener on the text.
 */
package ai.document.actions

import android.view.View
import pdf.scanner.scannerapp.free.pdfscanner.process.file.AiFileListActivity

class PageIndexLayoutListener(
    private val activity: AiFileListActivity
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // Removed first, so the listener runs only once.
        view.removeOnLayoutChangeListener(this)
        val indexText = activity.pageIndexTV
        if (indexText.isLaidOut && !indexText.isLayoutRequested) {
            val adapter = activity.mPicAdapter
            if (adapter != null) {
                // A view bottom of 1800 and a text top of 1650 give 150; a negative span becomes
                // 0.
                val span = view.bottom - indexText.top
                adapter.setPreviewBounds(if (span < 0) 0 else span)
            }
        } else {
            indexText.addOnLayoutChangeListener(PreviewBoundsLayoutListener(activity, view))
        }
    }
}
