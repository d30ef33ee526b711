package actions

import android.view.View
import filtertype.FilterType2
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterActivity

/** Once the window has focus the pager takes it, so key events reach the pages. */
class FocusRunnable(private val activity: FilterActivity, private val kind: Int) : Runnable {
    override fun run() {
        activity.pager?.requestFocus()
    }
}

/** Preloading the page filters with no type to judge needs no follow-up. */
class PreloadCallback(private val kind: Int) : (FilterType2?) -> Unit {
    override fun invoke(type: FilterType2?) {}
}
