/*
 * Hides the adjust panel by telling the bottom view's listener of a mode change with true, then
 * removing the view.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.filter

import android.content.Context
import android.view.View

class AdjustFilterHelper(
    val context: Context,
    private val view: View,
    private val bottomView: AdjustFilterBottomView
) {

    fun hide() {
        bottomView.listener?.onModeChanged(true)
        view.visibility = View.GONE
    }
}
