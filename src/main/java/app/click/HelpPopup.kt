/*
 * Builds and shows a help popup anchored to a view as soon as it is constructed. The message is
 * formatted with a link text wrapped in underline and colour tags and rendered as HTML. Tapping
 * that text opens the policy page and dismisses the popup through PopupFunction kind 0. A tap
 * anywhere on the content view dismisses it through ViewFunction kind 0.
 */
package app.click

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import app.util4.isRtl
import app.util4.setDefaultThrottledClickListener
import app.util4.setThrottledClickListener
import app.log.ErrorLogger
import pdf.scanner.scannerapp.free.pdfscanner.R
import strings.ErrorReporter

class HelpPopup(val context: Context, val anchorView: View) {

    init {
        val layoutInflater = LayoutInflater.from(context)
        val contentView = layoutInflater.inflate(2131558878, null, false)
        val popupWindow = PopupWindow(contentView, -2, -2, true)
        val contactString = context.getString(
            2131952437,
            ErrorReporter.wrap(
                "<u><font color = '#107DFF'>",
                context.getString(2131952438),
                "</font></u>"
            )
        )
        val contentLabel: TextView = contentView.findViewById<AppCompatTextView>(R.id.popup_content)
        // If HTML parsing throws, the raw string with its tags is shown instead and the error is
        // logged under pdhtml.
        try {
            contentLabel.text = Html.fromHtml(contactString, 0)
        } catch (e: Exception) {
            contentLabel.text = contactString
            ErrorLogger.logError("pdhtml", e)
        }
        setDefaultThrottledClickListener(PopupFunction(0, this, popupWindow), contentLabel)
        popupWindow.isOutsideTouchable = true
        popupWindow.setBackgroundDrawable(ColorDrawable(0))
        // Right-to-left contexts get a different gravity constant than left-to-right ones.
        val gravity = if (context.isRtl()) 8388691 else 8388693
        popupWindow.showAtLocation(anchorView, gravity, 0, 0)
        contentView.setThrottledClickListener(600L, ViewFunction(popupWindow, 0))
    }
}
