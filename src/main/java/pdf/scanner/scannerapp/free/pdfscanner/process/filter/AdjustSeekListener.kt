/*
 * Turns seek bar moves into adjust-filter values for the bottom view. Every change stores the
 * progress in the field of the selected type and picks that type's filter by a fixed index. Only
 * moves made by the user are mapped to a 0..1 fraction and sent to the listener, while the title
 * always shows the raw progress.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.filter

import filtertype.FilterType
import android.widget.SeekBar

class AdjustSeekListener(private val bottomView: AdjustFilterBottomView) :
    SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

        // Contrast, brightness and sharpen read indexes 0, 1 and 2; a shorter list gives null.
        val filter = when (bottomView.selectedType) {
            FilterType.CONTRAST -> {
                bottomView.contrastValue = progress
                if (bottomView.adjustFilters.size > 0) bottomView.adjustFilters[0] else null
            }
            FilterType.BRIGHTNESS -> {
                bottomView.brightnessValue = progress
                if (bottomView.adjustFilters.size > 1) bottomView.adjustFilters[1] else null
            }
            FilterType.SHARPEN -> {
                bottomView.sharpenValue = progress
                if (bottomView.adjustFilters.size > 2) bottomView.adjustFilters[2] else null
            }
        }
        if (fromUser) {
            filter?.let {
                // 0..50 maps onto min..default and 50..100 onto default..max,
                // expressed as a fraction of the whole min..max range
                val value = if (progress <= 0) {
                    0.0f
                } else {
                    val minValue = it.minValue
                    val defaultValue = it.defaultValue
                    val maxValue = it.maxValue
                    if (progress in 1 until 50) {
                        // With min 0, default 1 and max 2, progress 25 scales to 0.5, a fraction
                        // of 0.25.
                        val scaled = (defaultValue - minValue) * (progress * 2.0f / 100.0f) + minValue
                        (scaled - minValue) / (maxValue - minValue)
                    } else if (progress != 50) {
                        // With the same range, progress 75 gives (1 times 0.5 plus 1) over 2,
                        // which is 0.75.
                        if (progress in 51 until 100) {
                            ((maxValue - defaultValue) * ((progress - 50) / 100.0f * 2.0f) + defaultValue - minValue) /
                                (maxValue - minValue)
                        } else {
                            // Progress of 100 or more pins the value at 1.
                            1.0f
                        }
                    } else {
                        (defaultValue - minValue) / (maxValue - minValue)
                    }
                }
                // With no filter, the fallback sends progress over 100 unmapped, so 30 becomes
                // 0.3.
                bottomView.listener?.onValueChanged(bottomView.selectedType, value)
            } ?: bottomView.listener?.onValueChanged(
                bottomView.selectedType,
                progress / 100.0f
            )

            bottomView.singleMode = true
        }
        bottomView.titleText?.text = progress.toString()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }

}
