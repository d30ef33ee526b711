/*
 * Lists the five fixed pen colors of the signature screen. On bind, each item is tinted with its
 * color and marked selected when it equals selectedColor. It also gets a throttled
 * SignatureColorClickListener holding its color and position. That listener reads and writes
 * selectedColor and colors on this adapter, and sets the pen color through signatureActivity.
 */
package signature

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.data.AppSettings
import app.util4.setDefaultThrottledClickListener
import document.PaletteColor as PenColor
import document.ColorPalette.toColor
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.sign.AddSignatureActivity
import pdf.scanner.scannerapp.free.pdfscanner.view.SignatureColorView

/** 签名界面，相关的适配器. */
class SignatureColorAdapter(
    val context: AddSignatureActivity,
    val signatureActivity: AddSignatureActivity
) :
    RecyclerView.Adapter<SignatureColorAdapter.ViewHolder>() {

    val inflater: LayoutInflater
    val colors = arrayListOf<PenColor>()
    var selectedColor: PenColor

    init {
        inflater = LayoutInflater.from(context)
        // The selection starts from the stored sign color; if that is none of the five listed
        // colors, no item shows as selected.
        selectedColor = AppSettings.get(context).getSignColor()
        colors.add(PenColor.BLACK)
        colors.add(PenColor.GRAY)
        colors.add(PenColor.ORANGE)
        colors.add(PenColor.RED)
        colors.add(PenColor.BLUE)
    }

    override fun getItemCount(): Int {
        return colors.size
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int
    ) {
        val color = colors[position]
        holder.colorView.apply {
            textColor = color.toColor()
            // Selection is recomputed on every bind, so notifying only the old and new positions
            // is enough to move the highlight.
            isSelected = color == selectedColor
            setDefaultThrottledClickListener(
                SignatureColorClickListener(
                    color,
                    this@SignatureColorAdapter,
                    position
                ), holder.colorView
            )
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.item_sign_color, parent, false))
    }

    /** ViewHolder. */
    class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val colorView: SignatureColorView = itemView.findViewById(R.id.color_view)
    }
}
