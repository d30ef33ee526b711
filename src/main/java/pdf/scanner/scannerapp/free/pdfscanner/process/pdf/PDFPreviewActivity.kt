package pdf.scanner.scannerapp.free.pdfscanner.process.pdf

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

/**
 * Preview of a document as PDF pages, with sign and watermark (extras: "el_adi" document id,
 * "ee_frs" where signing was asked from, "ei_pm" what to open).
 */
class PDFPreviewActivity : AppCompatActivity() {

    /** Where signing was started from (1 img, 2 tools, 3 result, 4 edit, 5 pdf menu, else pdf). */
    fun getSignFrom(): Int = intent.getIntExtra("ee_frs", 0)

    object Launcher {
        fun start(activity: Activity, docId: Long, signFrom: Int, mode: Int) {
            activity.startActivity(
                Intent(activity, PDFPreviewActivity::class.java)
                    .putExtra("el_adi", docId)
                    .putExtra("ee_frs", signFrom)
                    .putExtra("ei_pm", mode)
            )
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0
        const val STATIC_INIT = 0
        const val classInitMarker = 0

        fun start(activity: Activity, docId: Long, signFrom: Int, mode: Int) =
            Launcher.start(activity, docId, signFrom, mode)

        fun launch(activity: Activity, docId: Long, signFrom: Int, mode: Int) =
            Launcher.start(activity, docId, signFrom, mode)
    }
}
