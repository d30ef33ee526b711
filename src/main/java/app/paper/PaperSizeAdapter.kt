/*
 * Shows a fixed list of paper sizes in a RecyclerView, marking the one equal to selectedSize and
 * showing each with a label and its dimensions. Each bind attaches a PaperSizeClickListener
 * holding that row's size and position. The listener changes selectedSize and asks this adapter to
 * redraw the affected rows.
 */
package app.paper

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.strings.labelForFormat
import app.util4.formatDecimal
import app.util4.setDefaultThrottledClickListener
import document.DocumentGroup
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.paper.SelectPaperSizeActivity

class PaperSizeAdapter(val activity: SelectPaperSizeActivity, var selectedSize: DocumentGroup) : RecyclerView.Adapter<PaperSizeAdapter.PaperSizeViewHolder>() {
    val inflater: LayoutInflater = LayoutInflater.from(this.activity)
    /**
     * Row order is fixed by init as A3, A4, A5, B4, B5, and positions index into this list.
     */
    val sizes = ArrayList<DocumentGroup>()

    init {
        this.sizes.add(DocumentGroup.A3)
        this.sizes.add(DocumentGroup.A4)
        this.sizes.add(DocumentGroup.A5)
        this.sizes.add(DocumentGroup.B4)
        this.sizes.add(DocumentGroup.B5)
    }

    override fun getItemCount(): Int {
        return this.sizes.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaperSizeViewHolder {
        val itemView = inflater.inflate(R.layout.item_paper_group, parent, false)
        return PaperSizeViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: PaperSizeViewHolder, position: Int) {
        val size = sizes[position]
        // Selection is decided by equality with selectedSize.
        holder.icon.isSelected = selectedSize == size
        holder.nameText.text = size.labelForFormat(activity)
        // Width and height are multiplied by 0.1, passed to formatDecimal with 1, and joined with
        // x and the mm string.
        holder.dimensionsText.text = "${formatDecimal(0.1f * size.width, 1)} x ${formatDecimal(0.1f * size.height, 1)} ${activity.getString(R.string.mm)}"
        // A new listener is built on every bind, so it holds the size and position of the current
        // binding.
        holder.itemView.setDefaultThrottledClickListener(PaperSizeClickListener(this, size, position))
    }

    class PaperSizeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.iv_icon)
        val nameText: TextView = view.findViewById(R.id.tv_name)
        val dimensionsText: TextView = view.findViewById(R.id.tv_dimensions)
    }
}
