/*
 * Draws a pill-shaped switch whose thumb position and track colour follow progress. All state
 * changes go through the three-argument setChecked: the Checkable setChecked and toggle, and every
 * tap, use it with animation and notification on. thumbAnimator changes progress through its
 * ViewAnimatorListener, and onDraw reads progress on each frame. The listener hears only real
 * changes, and only when notify is true.
 */
package pdf.scanner.scannerapp.free.pdfscanner.view

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable
import app.ui.motion.ViewAnimatorListener

/**
 * The auto-restore switch of the restore screen. [setChecked] can skip the listener, so the stored
 * state is shown without starting a restore; a tap reports the new state to the listener.
 */
class RestoreSwitchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs), Checkable {

    private var listener: ((Boolean) -> Unit)? = null
    private var checked = false

    /** Where the thumb is, 0 off to 1 on; ViewAnimatorListener kind 0 moves it. */
    var progress = 0f

    /**
     * The values are replaced with progress..target before each start, so the initial 0..1 only
     * matters until first use.
     */
    private val thumbAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 200L
        addUpdateListener(ViewAnimatorListener(this@RestoreSwitchView, 0))
    }
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        // A tap always animates and notifies. To show a stored state silently, call
        // setChecked(value, false, false).
        setOnClickListener { setChecked(!checked, animate = true, notify = true) }
    }

    fun setOnCheckedChangeListener(listener: (Boolean) -> Unit) {
        this.listener = listener
    }

    override fun isChecked() = checked

    override fun setChecked(checked: Boolean) = setChecked(checked, animate = true, notify = true)

    override fun toggle() = setChecked(!checked)

    fun setChecked(checked: Boolean, animate: Boolean, notify: Boolean) {
        // This is computed before assignment, so setting the current value again still re-syncs
        // the thumb but never calls the listener.
        val changed = this.checked != checked
        this.checked = checked
        // Stops a running sweep so it cannot keep overwriting progress after the new target is
        // set.
        thumbAnimator.cancel()
        val target = if (checked) 1f else 0f
        // Before the first layout the thumb jumps straight to the end, so a state set while the
        // screen is being built shows at once without a sweep.
        if (animate && isLaidOut) {
            // Starting from the current progress lets a reversal continue from mid-way, e.g. 0.4
            // back to 0 rather than from 1.
            thumbAnimator.setFloatValues(progress, target)
            thumbAnimator.start()
        } else {
            progress = target
            invalidate()
        }
        if (changed && notify) listener?.invoke(checked)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The default is 44x24 dp (88x48 px at density 2); resolveSize lets an exact or at-most
        // parent spec override it.
        val density = resources.displayMetrics.density
        setMeasuredDimension(
            resolveSize((44 * density).toInt(), widthMeasureSpec),
            resolveSize((24 * density).toInt(), heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        val h = height.toFloat()
        val w = width.toFloat()
        paint.color = ArgbEvaluator().evaluate(progress, Color.LTGRAY, Color.rgb(16, 125, 255)) as Int
        canvas.drawRoundRect(0f, 0f, w, h, h / 2, h / 2, paint)
        paint.color = Color.WHITE
        // This leaves a gap of h/12 around the thumb; for h = 48 the radius is 20.
        val radius = h / 2 - h / 12
        // The centre runs from h/2 to w - h/2; with w = 88 and h = 48, progress 1 puts it at x =
        // 64.
        canvas.drawCircle(h / 2 + (w - h) * progress, h / 2, radius, paint)
    }

    override fun onDetachedFromWindow() {
        // Cancelling here stops update callbacks from reaching a detached view.
        thumbAnimator.cancel()
        super.onDetachedFromWindow()
    }
}
