/*
 * Shows each row as a thumbnail with its page number. The caller fills the public rows list and
 * must notify the adapter itself, since no member here calls a notify method. Every view type
 * inflates the same layout.
 */
package app.sort.ui

import ai.file.model.AiFile
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import pdf.scanner.scannerapp.free.pdfscanner.R

/** The pages of one document as a grid of thumbnails, in the order of rows. */
class FileSortAdapter(val activity: FragmentActivity) : RecyclerView.Adapter<FileSortAdapter.FileHolder>() {

    class FileRow {
        var viewType = 0
        var file: AiFile? = null
    }

    class FileHolder(view: View) : RecyclerView.ViewHolder(view) {
        val thumbnail: ImageView = view.findViewById(R.id.iv_sort_thumbnail)
        val pageNumber: TextView = view.findViewById(R.id.tv_sort_page)
    }

    val rows: MutableList<FileRow> = ArrayList()

    override fun getItemCount(): Int = rows.size

    override fun getItemViewType(position: Int): Int = rows[position].viewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileHolder {
        return FileHolder(LayoutInflater.from(activity).inflate(R.layout.item_sort_file, parent, false))
    }

    override fun onBindViewHolder(holder: FileHolder, position: Int) {
        // The number comes from the position, not from the file, so pages renumber when rebound
        // after a move: position 0 shows 1.
        holder.pageNumber.text = (position + 1).toString()
        // A row without a file keeps its page number, but the thumbnail view is left as it is.
        val file = rows[position].file ?: return
        Glide.with(activity).load(file.getDisplayPath(activity)).signature(ObjectKey(file.lastEditTime)).into(holder.thumbnail)
    }
}
