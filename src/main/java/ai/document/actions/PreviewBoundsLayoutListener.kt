/*
 * The deferred second stage: it fires once when the index text is laid out and passes
 * previewParent's bottom minus the text's top to the adapter as preview bounds.
 */
package ai.document.actions

import android.view.View
import pdf.scanner.scannerapp.free.pdfscanner.process.file.AiFileListActivity

class PreviewBoundsLayoutListener(
    private val activity: AiFileListActivity,
    private val previewParent: View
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
        view.removeOnLayoutChangeListener(this)
        val adapter = activity.mPicAdapter
        if (adapter != null) {
            // A parent bottom of 1800 and a text top of 1700 give 100. With no adapter, the
            // measurement is dropped and there is no retry.
            val span = previewParent.bottom - view.top
            adapter.setPreviewBounds(if (span < 0) 0 else span)
        }
    }
}
