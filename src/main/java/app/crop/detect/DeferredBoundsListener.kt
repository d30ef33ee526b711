/*
 * A one-shot layout listener on a view v that sizes the crop preview's bottom margin from the gap
 * between textView's top and v's bottom. For example, a bottom of 1800 and a top of 1500 give 300,
 * and a negative gap gives 0. If textView has no settled layout yet, the work is handed to a
 * PreviewBoundsListener that waits for textView, with v as the anchor.
 */
package app.crop.detect

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import pdf.scanner.scannerapp.free.pdfscanner.process.crop.CropActivity

class DeferredBoundsListener(
    private val textView: AppCompatTextView,
    private val activity: CropActivity
) : View.OnLayoutChangeListener {

    override fun onLayoutChange(
        v: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // Removed on the first call, so the margin is computed at most once per registration.
        v.removeOnLayoutChangeListener(this)
        // textView.top can be read only once textView is laid out and has no pending layout
        // request.
        if (textView.isLaidOut && !textView.isLayoutRequested) {
            activity.pageAdapter?.updatePreviewBounds((v.bottom - textView.top).coerceAtLeast(0))
        } else {
            textView.addOnLayoutChangeListener(PreviewBoundsListener(activity, v))
        }
    }
}
