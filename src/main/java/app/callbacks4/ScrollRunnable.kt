/*
 * A deferred task that either calls ub_2.c or scrolls a TranslationPoorActivity's ScrollView,
 * taken from extraHolder, all the way to the bottom.
 */
package app.callbacks4

import android.view.View
import android.widget.ScrollView
import com.inmobi.media.ub_2
import pdf.scanner.scannerapp.free.pdfscanner.produce.feedback.TranslationPoorActivity

/**
 * [Runnable] that runs one of two tasks, chosen by [kind], on [target].
 */
internal class ScrollRunnable(
    private val target: Any?,
    private val kind: Int,
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> ub_2.c(target as ub_2)

            else -> {
                val activity = target as TranslationPoorActivity
                // extraHolder's value must be a ScrollView, or the cast below throws when the task
                // runs.
                val view = activity.extraHolder.getValue()
                (view as ScrollView).fullScroll(View.FOCUS_DOWN)
            }
        }
    }

}
