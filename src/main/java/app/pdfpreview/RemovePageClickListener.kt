/*
 * Click handler that unchecks one page in the preview adapter, refreshes that item and logs a
 * remove event.
 */
package app.pdfpreview

import android.view.View
import analytics.EventLogger
import app.log.DebugLog

class RemovePageClickListener(
    val position: Int,
    val adapter: PdfPreviewAdapter
) : View.OnClickListener {
    override fun onClick(view: View) {
        val checked = adapter.checked
        DebugLog.debugPrint("index = " + position + "  " + IntRange(0, checked.size - 1))
        // A position outside the list changes nothing, but the item is still notified and the
        // event is still logged.
        if (position >= 0 && position < checked.size) {
            checked[position] = false
        }
        adapter.notifyItemChanged(position)
        EventLogger.logEvent("pdf_preview", "pdf_preview_remove_click")
    }
}
