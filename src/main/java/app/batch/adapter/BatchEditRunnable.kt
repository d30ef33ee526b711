/*
 * Runnable that picks one of several unrelated actions by index and casts target to the type that
 * action needs. A target of the wrong type throws ClassCastException.
 */
package app.batch.adapter

import app.file.InsertFileCall
import filtertype.FilterType2
import app.util4.showLimitedToast
import com.inmobi.media.ka_2
import kotlin.jvm.internal.D_2
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.guide.SplashActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.file.batch.BatchEditAiDocumentActivity

class BatchEditRunnable(val target: Any, val index: Int) : Runnable {
    override fun run() {
        when (index) {
            0 -> {
                val activity = target as BatchEditAiDocumentActivity
                // Index 0 shows the processing hint only while the adapter is in SUPER_AI mode,
                // and otherwise does nothing.
                if (activity.fileAdapter.aiMode === FilterType2.SUPER_AI) {
                    activity.showLimitedToast(activity.getString(R.string.hint_superai_processing))
                }
            }
            1 -> {
                (target as InsertFileCall).finished = true
            }
            2 -> {
                ka_2.a(target as D_2)
            }
            else -> {
                val splashActivity = target as SplashActivity
                splashActivity.navigate(0)
            }
        }
    }
}
