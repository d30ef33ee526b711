package app.crop.detect

import android.app.Activity
import android.view.View
import androidx.fragment.app.DialogFragment
import filtertype.FilterType
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.AdjustFilterBottomView

/**
 * Kind 1: the adjust panel's brightness tab. Kind 2: a screen's cancel button, which closes it.
 * Kind 4: a dialog's cancel button.
 */
class BrightnessClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            1 -> {
                val panel = target as AdjustFilterBottomView
                panel.selectedType = FilterType.BRIGHTNESS
                panel.updateSelection()
            }
            4 -> (target as DialogFragment).dismiss()
            else -> (target as Activity).finish()
        }
    }
}
