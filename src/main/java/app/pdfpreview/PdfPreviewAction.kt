/*
 * Acts as one of several callbacks picked by kind. Kind 0 casts its argument to RelativeLayout and
 * returns Unit, kind 1 returns the DriveChange's file, and any other kind starts DebugPrefs with
 * the given DebugSyncListActivity.
 */
package app.pdfpreview

import android.widget.RelativeLayout
import app.drive2.DriveChange
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugPrefs
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugSyncListActivity

// Several small callbacks share this class; kind selects which one runs.
class PdfPreviewAction(val kind: Int) : (Any?) -> Any? {
    override fun invoke(p: Any?): Any? = when (kind) {
        0 -> {
            p as RelativeLayout?
            Unit
        }
        1 -> (p as DriveChange).file
        else -> {
            DebugPrefs.instance.start(p as DebugSyncListActivity)
            Unit
        }
    }
}
