/*
 * Has the same on-demand shape as ViewLookup with its own kinds: views from two activities, a
 * slice of a U_2 string, or, for any other kind, De_2.b.
 */
package app.view.lookup

import android.view.View
import com.inmobi.media.De_2
import pdf.scanner.scannerapp.free.pdfscanner.process.file.note.AiDocumentNoteActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.pdf.PDFPreviewActivity
import Sc.U_2

internal class ViewLookupAlt(
    val target: Any,
    val kind: Int,
) : () -> Any? {

    override fun invoke(): Any? {
        return when (kind) {
            0 -> (target as AiDocumentNoteActivity).findViewById<View>(2131362601)
            1 -> {
                // Password part: after the ':' following "scheme://", up to '@'
                val url = target as U_2
                val password = url.e
                if (password == null) {
                    null
                } else if (password.length == 0) {
                    ""
                } else {
                    val start = url.i.a.length + 3
                    url.g.substring(url.g.indexOf(':', start) + 1, url.g.indexOf('@'))
                }
            }
            2 -> (target as PDFPreviewActivity).findViewById<View>(2131363383)
            else -> De_2.b(target as De_2)
        }
    }
}
