package ads.ui

import app.util4.AnalyticsLogger
import android.view.View
import ai.file.model.AiDocument
import events.ClickDispatcher
import ui.home.ElleLorSingleSelectAdapter
import pdf.scanner.scannerapp.free.pdfscanner.process.pdf.PDFPreviewActivity

/**
 * Click listener whose behaviour is chosen by [kind]:
 *
 *   0 → forwards a click on the panel to the DeleteFileCall's listener
 *   else (default) → opens the chosen AI document in PDFPreviewActivity and closes the picker
 */
class ViewClickHandler2(
    val kind: Int,
    val source: Any,
    val payload: Any
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> { // 2 when the panel's secondary view was tapped, 1 otherwise
                val isDelete = view != (source as PanelView).secondaryView
                val event = ClickEvent()
                val self = (payload as PanelHost).owner as DeleteFileCall
                // Clicks on a disabled view, or with no listener set, are dropped.
                if (view.isEnabled && self.listener != null) {
                    (self.listener as ClickDispatcher).dispatch(if (isDelete) 1 else 2, event)
                }
            }
            else -> {
                val listener = (source as ElleLorSingleSelectAdapter).listener
                val item = payload as AiDocument
                AnalyticsLogger.logEvent("tools_fileselect_click_" + listener.activity.sourceTag)
                // fromSource 4 launches the preview with 8 as the last argument; anything else
                // passes 4.
                if (listener.activity.fromSource == 4) {
                    PDFPreviewActivity.launch(listener.activity, item.docId, 2, 8)
                } else {
                    PDFPreviewActivity.launch(listener.activity, item.docId, 2, 4)
                }
                // The picker closes after the analytics event and the launch, whichever branch
                // ran.
                listener.activity.finish()
            }
        }
    }
}
