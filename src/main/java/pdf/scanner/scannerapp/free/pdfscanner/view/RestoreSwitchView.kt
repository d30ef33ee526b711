package pdf.scanner.scannerapp.free.pdfscanner.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat

/**
 * The auto-restore switch of the restore screen. [setChecked] can skip the listener, so the stored
 * state is shown without starting a restore; a tap reports the new state to the listener.
 */
class RestoreSwitchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : SwitchCompat(context, attrs) {

    private var listener: ((Boolean) -> Unit)? = null
    private var notifyChange = true

    init {
        super.setOnCheckedChangeListener { _, isChecked ->
            if (notifyChange) listener?.invoke(isChecked)
        }
    }

    fun setOnCheckedChangeListener(listener: (Boolean) -> Unit) {
        this.listener = listener
    }

    fun setChecked(checked: Boolean, animate: Boolean, notify: Boolean) {
        notifyChange = notify
        if (animate) isChecked = checked else {
            isChecked = checked
            jumpDrawablesToCurrentState()
        }
        notifyChange = true
    }
}
