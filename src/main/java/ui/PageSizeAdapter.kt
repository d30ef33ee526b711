/*
 * Lists every AppConstants value as a single-choice row and keeps the chosen one in
 * selectedPageSize. A tap on a different row moves the check mark by rebinding only the old and
 * new rows.
 */
package ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import app.strings.ResourceStrings
import pagesetup.AppConstants
import pdf.scanner.scannerapp.free.pdfscanner.process.pdf.setting.PDFPageSizeSettingActivity

/** The paper sizes, one checkable row each; a tap selects that size. */
class PageSizeAdapter(
    val activity: PDFPageSizeSettingActivity,
    var selectedPageSize: AppConstants
) : RecyclerView.Adapter<PageSizeAdapter.SizeViewHolder>() {
    /**
     * The rows follow this array's order, so a position indexes it directly.
     */
    private val sizes = AppConstants.values()

    class SizeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val label: CheckedTextView = view.findViewById(android.R.id.text1)
    }

    override fun getItemCount(): Int = sizes.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SizeViewHolder =
        SizeViewHolder(
            LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_single_choice, parent, false)
        )

    override fun onBindViewHolder(holder: SizeViewHolder, position: Int) {
        val size = sizes[position]
        holder.label.text = ResourceStrings.labelForType(size, activity)
        // Each bind reads the current selection, so the two notify calls below are enough to move
        // the check.
        holder.label.isChecked = size == selectedPageSize
        holder.itemView.setOnClickListener {
            if (size != selectedPageSize) {
                // The old index is taken before the field is overwritten, while the previous size
                // is still known.
                val previous = sizes.indexOf(selectedPageSize)
                selectedPageSize = size
                notifyItemChanged(previous)
                notifyItemChanged(position)
            }
        }
    }
}
