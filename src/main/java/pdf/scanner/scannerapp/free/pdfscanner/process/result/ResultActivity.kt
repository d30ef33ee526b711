package pdf.scanner.scannerapp.free.pdfscanner.process.result

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import app.util4.openStoreListing

/**
 * Result screen shown after the filter screen's Done: share, watermark, sign and batch edit of the
 * saved document (extra "ad_rd" = document id).
 */
class ResultActivity : AppCompatActivity() {

    fun isPdfEditorInstalled(): Boolean = app.util4.isPdfEditorInstalled(this)

    companion object {
        /** Opens the installed PDF editor; source tells where the click came from (2 = result). */
        fun openInPdfEditor(activity: Activity, source: Int) {
            val intent = activity.packageManager.getLaunchIntentForPackage("pdf.reader.pdfviewer.pdfeditor")
            if (intent != null) {
                activity.startActivity(intent)
            } else {
                activity.openStoreListing(if (source == 2) "result" else "other")
            }
        }
    }
}
