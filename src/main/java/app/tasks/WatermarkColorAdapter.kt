/*
 * Lists every WatermarkColor as a swatch for the watermark editor and highlights one. Tapping a
 * different swatch keeps the watermark's current alpha but takes the new RGB, redraws the
 * watermark through the activity, and hides the keyboard. It then moves the highlight, marking the
 * tapped holder directly and refreshing the old position.
 */
package app.tasks

import android.graphics.Color
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.RecyclerView
import app.util4.setDefaultThrottledClickListener
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.mark.EditWatermarkActivity
import pdf.scanner.scannerapp.free.pdfscanner.view.WatermarkColorView
import watermark.ThumbnailColorUtil
import watermark.WatermarkColor

class WatermarkColorAdapter(
    inflaterActivity: EditWatermarkActivity,
    selectedColor: WatermarkColor,
    val activity: EditWatermarkActivity
) : RecyclerView.Adapter<WatermarkColorAdapter.ColorViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(inflaterActivity)
    private val colors: ArrayList<WatermarkColor> = ArrayList()
    /**
     * Position of the highlighted swatch; it stays 0 when selectedColor matches no entry.
     */
    private var selectedIndex: Int = 0

    init {
        // The list keeps enum order, so adapter positions equal WatermarkColor ordinals.
        colors.addAll(WatermarkColor.values())
        val count: Int = colors.size
        for (index in 0 until count) {
            if (selectedColor == colors[index]) selectedIndex = index
        }
    }

    override fun getItemCount(): Int = colors.size

    override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
        val targetColor = colors[position]
        val color = ThumbnailColorUtil.getColorValue(targetColor)
        // The swatch shows its color through textColor, converted from the decoded value by
        // toArgb.
        holder.colorView.textColor = ThumbnailColorUtil.toArgb(color)
        holder.colorView.isSelected = position == selectedIndex
        holder.colorView.setDefaultThrottledClickListener {
            // Tapping the swatch that is already selected does nothing.
            if (position != selectedIndex) {
                val newColor = colors[position]
                val wdData = activity.watermarkData
                // Keep the current alpha, take the RGB of the picked color
                val alpha : Int = (activity.watermarkData.color ushr 24) and 255
                val decodedColor: Int = ThumbnailColorUtil.getColorValue(newColor)
                // For example, a current color of 0x80FF0000 gives an alpha of 128, and a picked
                // value of 0x0000FF splits into 0, 0 and 255, so the watermark becomes 0x800000FF.
                val number3 = decodedColor shr 16 and 255
                val number4 = decodedColor shr 8 and 255
                val number5: Int = decodedColor and 255
                wdData.color = Color.argb(alpha,number3,number4,number5)
                activity.updateWatermark()
                val windowToken : IBinder = activity.editText.getWindowToken()
                // A failure while hiding the keyboard is only printed, so the selection update
                // below still runs.
                try {
                    val inputMethodManager = activity.getSystemService("input_method") as InputMethodManager
                    inputMethodManager.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
                val previous : Int = selectedIndex
                selectedIndex = position
                // The tapped holder is highlighted directly, while the old position is rebound
                // through notifyItemChanged, which clears its highlight.
                holder.colorView.isSelected = true
                notifyItemChanged(previous)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder =
        ColorViewHolder(inflater.inflate(R.layout.item_color_watermark, parent, false))

    class ColorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val colorView: WatermarkColorView = itemView.findViewById(R.id.watermark_color_tv)
    }
}
