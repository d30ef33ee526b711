/*
 * Shows one text row per string in dataList, inflating item_priority_feature for each row.
 */
package app.upgrade

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import pdf.scanner.scannerapp.free.pdfscanner.R

/** The update sheet's list of new features, one line each. */
class SheetAdapter(private val context: Context) : RecyclerView.Adapter<SheetAdapter.Holder>() {

    /**
     * Callers fill this list directly; nothing in this adapter tells RecyclerView the list
     * changed.
     */
    val dataList = ArrayList<String>()

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_priority_feature, parent, false))

    /**
     * If the inflated root is not a TextView, the cast yields null and the row stays empty.
     */
    override fun onBindViewHolder(holder: Holder, position: Int) {
        (holder.itemView as? TextView)?.text = dataList[position]
    }

    override fun getItemCount(): Int = dataList.size
}
