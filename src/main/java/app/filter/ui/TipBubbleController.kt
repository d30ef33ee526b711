/*
 * Controls a tip bubble overlay. hide cancels the pending hideRunnable and running animations,
 * hides root, and restores each view's alpha and resting offset. markTipsSeen sets flagO0 and
 * saves "pb_ifaath" as true.
 */
package app.filter.ui

import android.os.Handler
import android.os.Looper
import android.view.View
import app.data.AppSettings
import app.language.AppPreferences
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterTipBubbleView

class TipBubbleController(
    val root: View,
    val anchorView: View,
    val views: List<View>,
    val listener: LazyViewSupplier,
) {
    val handler: Handler = Handler(Looper.getMainLooper())
    val hideRunnable: Runnable = MultiActionRunnable(this, 0)
    /**
     * Resting offsets are captured once, at construction. A FilterTipBubbleView gives its
     * restingTranslationY, and other views give their translationY at that moment.
     */
    val restingTranslations: MutableMap<View, Float> = views.associateWithTo(LinkedHashMap()) {
        if (it is FilterTipBubbleView) it.restingTranslationY else it.translationY
    }

    fun hide() {
        // Removing the queued hideRunnable first keeps it from running after this hide has already
        // finished.
        handler.removeCallbacks(hideRunnable)
        views.forEach { it.animate().cancel() }
        root.visibility = View.GONE
        views.forEach {
            it.alpha = 1f
            // getValue cannot fail here, because the map was built from this same views list.
            it.translationY = restingTranslations.getValue(it)
        }
    }

    fun markTipsSeen() {
        val settings = AppSettings.getInstance(root.context)
        settings.flagO0 = true
        AppPreferences.putBoolean(
            AppPreferences.get(settings.appContext),
            "pb_ifaath",
            true
        )
    }

}
