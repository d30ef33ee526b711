/*
 * A deferred task that either passes its three arguments to ub_2.b or, for any other kind, aligns
 * an AppCompatTextView with an AppCompatImageView. Alignment compares the on-screen rectangles of
 * the two views. It uses the right edges in right-to-left layouts and the left edges otherwise. It
 * moves the text view through translationX and adjusts one margin by the same amount.
 */
package app.callbacks4

import android.graphics.Rect
import android.view.ViewGroup.MarginLayoutParams
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.dialog.AskPopupView
import app.util4.isRtl
import com.inmobi.media.ub_2

/**
 * [Runnable] that runs one of two tasks, chosen by [kind], on three captured arguments.
 * The second task lines the text view up with the image view.
 */
internal class LayoutRunnable(
    private val view: Any?,

    private val anchor: Any?,

    private val settings: Any?,

    private val kind: Int,
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> ub_2.b(
                view as ub_2,
                anchor as String,
                settings as String,
            )

            else -> {
                val rect = Rect()
                (view as AppCompatImageView).getGlobalVisibleRect(rect)
                val viewTopLeft = Rect()
                (anchor as AppCompatTextView).getGlobalVisibleRect(viewTopLeft)
                if ((settings as AskPopupView).activity.isRtl) {
                    // The visible rectangle already includes the current translation, so adding
                    // translationX gives the total shift needed. Example: image right 500, text
                    // right 480 and translation 0 give x = 20. If translation is already 20, then
                    // 500 - 500 + 20 is still 20.
                    val x = (rect.right - viewTopLeft.right + anchor.translationX.toInt())
                    // Equal values mean the edges already line up, so running the task again
                    // changes nothing.
                    if (x.toFloat() != anchor.translationX) {
                        anchor.translationX = x.toFloat()
                        val params: MarginLayoutParams = anchor.layoutParams as MarginLayoutParams
                        // The left margin is reduced by the same x that translationX was set to.
                        params.leftMargin -= x
                        anchor.requestLayout()
                    }
                } else {
                    val x = (rect.left - viewTopLeft.left + anchor.translationX.toInt())
                    if (x.toFloat() != anchor.translationX) {
                        anchor.translationX = x.toFloat()
                        val params: MarginLayoutParams = anchor.layoutParams as MarginLayoutParams
                        // In left-to-right layouts the right margin grows by x instead.
                        params.rightMargin += x
                        anchor.requestLayout()
                    }
                }
            }
        }
    }

}
