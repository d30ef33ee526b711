/*
 * A RecyclerView built from XML attributes with no default style attribute; it otherwise keeps
 * RecyclerView's behavior.
 */
package pdf.scanner.scannerapp.free.pdfscanner.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

class InterceptTouchEventRcv : RecyclerView {
    constructor(context: Context, set: AttributeSet?) : super(context, set, 0)

    // No-op: touch events are not intercepted.
    fun setInterceptTouchEvent(isInterceptTouchEvent: Boolean) {
    }
}
