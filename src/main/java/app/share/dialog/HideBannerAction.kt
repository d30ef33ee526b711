/*
 * Handles a tap on the watermark-removal banner in SharePdfBottomDialog. It hides the banner, puts
 * the share button in its not-qualified state, resets the helper's suggestion, save-option and
 * converted-file fields, and logs the click.
 */
package app.share.dialog

import android.graphics.Color
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.util4.AnalyticsLogger
import pdf.scanner.scannerapp.free.pdfscanner.R

class HideBannerAction(
    private val view: View,
    private val textView: AppCompatTextView?,
    private val dialog: SharePdfBottomDialog
) : (View) -> Unit {
    override fun invoke(clickedView: View) {
        view.visibility = View.GONE
        val tvBtnShare = textView
        val activity = dialog.activity
        // These are the same text and color that SharePdfBottomDialog applies when showWatermark
        // is false.
        tvBtnShare?.text = activity.getString(R.string.pdf_not_qualified_remove_watermark)
        tvBtnShare?.setTextColor(Color.parseColor("#90A0BF"))
        dialog.sharePDFHelper.apply {
            showSuggestion = false
            convertedFiles = null
            showSaveOption = false
        }
        AnalyticsLogger.logShare("removewm_click")
    }
}
