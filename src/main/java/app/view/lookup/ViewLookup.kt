/*
 * Produces a value on demand: each instance holds a target and a kind number, and invoking it
 * casts the target to the type that kind expects. It then either finds a view by a fixed id or
 * derives a value from it. A target that does not match its kind fails with ClassCastException.
 */
package app.view.lookup

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.inmobi.media.De_2
import com.inmobi.media.w6
import pdf.scanner.scannerapp.free.pdfscanner.process.file.note.AiDocumentNoteActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.mark.WatermarkActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.pdf.PDFPreviewActivity
import Sc.U_2

internal class ViewLookup(
    val target: Any,
    val kind: Int,
) : () -> Any? {

    override fun invoke(): Any? {
        return when (kind) {
            0 -> (target as AiDocumentNoteActivity).findViewById<EditText>(2131362174)
            1 -> {
                // User part: between "scheme://" and the first ':' or '@'
                val url = target as U_2
                val user = url.d
                // Three outcomes: null when d is null, an empty string when d is empty, and
                // otherwise the slice of g from start up to the first ':' or '@' at or past start.
                if (user == null) {
                    null
                } else if (user.length == 0) {
                    ""
                } else {
                    val start = url.i.a.length + 3
                    url.g.substring(start, url.g.indexOfAny(charArrayOf(':', '@'), start, false))
                }
            }
            2 -> (target as WatermarkActivity).findViewById<RecyclerView>(2131363096)
            3 -> (target as PDFPreviewActivity).findViewById<View>(2131363743)
            4 -> De_2.a(target as De_2)
            else -> w6.a(target as w6)
        }
    }
}
