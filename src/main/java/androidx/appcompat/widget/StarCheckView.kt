package androidx.appcompat.widget

import android.content.Context
import android.util.AttributeSet

/**
 * One star of the rate dialog. [b] checks or clears it; with animate the star pops once and then
 * tells [onAnimationEnd].
 */
class StarCheckView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    /** Told when a star's check animation has ended. */
    abstract class a_2 {
        open fun onAnimationEnd() {}
    }

    /** Index of this star in the row. */
    var position = 0

    var isChecked = false
        private set

    var onAnimationEnd: a_2? = null

    init {
        setImageResource(android.R.drawable.btn_star_big_off)
    }

    fun b(checked: Boolean, animate: Boolean) {
        isChecked = checked
        setImageResource(if (checked) android.R.drawable.btn_star_big_on else android.R.drawable.btn_star_big_off)
        if (animate) {
            animate().scaleX(1.2f).scaleY(1.2f).setDuration(80L).withEndAction {
                animate().scaleX(1f).scaleY(1f).setDuration(80L).withEndAction {
                    onAnimationEnd?.onAnimationEnd()
                }.start()
            }.start()
        }
    }
}
