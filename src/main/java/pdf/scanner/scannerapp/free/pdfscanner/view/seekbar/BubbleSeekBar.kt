/*
 * A seek bar whose range is fixed at 0..100 in init. It forwards each progress change and each
 * drag start to a single OnProgressChangedListener; the end of a drag is ignored.
 */
package pdf.scanner.scannerapp.free.pdfscanner.view.seekbar

import android.content.Context
import android.util.AttributeSet
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar

/** A 0..100 slider that reports its progress as a float and an int, and the start of a drag. */
class BubbleSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatSeekBar(context, attrs) {

    interface OnProgressChangedListener {
        fun onProgressChanged(progressFloat: Float, progressInt: Int)
        fun onStartTrackingTouch()
    }

    private var progressListener: OnProgressChangedListener? = null

    init {
        max = 100
        setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Both arguments carry the same whole value, e.g. 37 gives 37.0 and 37. fromUser
                // is not checked, so setProgress from code reports too.
                progressListener?.onProgressChanged(progress.toFloat(), progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                progressListener?.onStartTrackingTouch()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
    }

    fun setOnProgressChangedListener(listener: OnProgressChangedListener?) {
        progressListener = listener
    }
}
