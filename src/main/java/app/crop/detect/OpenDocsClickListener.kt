package app.crop.detect

import android.view.View
import pdf.scanner.scannerapp.free.pdfscanner.process.function.search.FileSearchActivity

/** The search screen's "documents" result filter: searches document names (tag 2) again. */
class OpenDocsClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        val activity = target as FileSearchActivity
        activity.searchTag = 2
        activity.updateSearchTag()
        activity.performSearch()
    }
}
