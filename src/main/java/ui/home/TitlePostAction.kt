package ui.home

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import pdf.scanner.scannerapp.free.pdfscanner.R

/**
 * The tools tab's title in languages other than English, set once the title has been laid out:
 * it stays on one line when it fits and may take two lines otherwise.
 */
class TitlePostAction(
    private val activity: FragmentActivity,
    private val fragment: Fragment
) : Runnable {
    override fun run() {
        val title = fragment.view?.findViewById<AppCompatTextView>(R.id.tv_title) ?: return
        title.text = activity.getString(R.string.app_title)
        val width = title.width - title.paddingLeft - title.paddingRight
        val fits = width <= 0 || title.paint.measureText(title.text.toString()) <= width
        title.maxLines = if (fits) 1 else 2
    }
}
