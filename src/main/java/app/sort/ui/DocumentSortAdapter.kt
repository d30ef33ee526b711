/*
 * Binds each document to a row with its name and a thumbnail of its first file, and lets a touch
 * on the row's handle start a drag through the shared ItemTouchHelper that the screen also
 * attaches to the list.
 */
package app.sort.ui

import ai.file.model.AiDocument
import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import pdf.scanner.scannerapp.free.pdfscanner.R

/**
 * The documents to merge as a list; dragging a row's handle reorders items in place, so the list
 * handed to setItems is the one that ends up in the new order.
 */
class DocumentSortAdapter(val activity: FragmentActivity, private val touchHelper: ItemTouchHelper) :
    RecyclerView.Adapter<DocumentSortAdapter.DocumentHolder>() {

    class DocumentHolder(view: View) : RecyclerView.ViewHolder(view) {
        val thumbnail: ImageView = view.findViewById(R.id.iv_sort_thumbnail)
        val name: TextView = view.findViewById(R.id.tv_sort_name)
        val handle: View = view.findViewById(R.id.iv_sort_handle)
    }

    /**
     * The private setter leaves setItems as the only way to replace the list, and setItems also
     * redraws every row.
     */
    var items: MutableList<AiDocument> = ArrayList()
        private set

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(list: MutableList<AiDocument>) {
        // The caller's list is kept, not copied, so any later change the caller makes to it shows
        // on the next bind.
        items = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DocumentHolder {
        return DocumentHolder(LayoutInflater.from(activity).inflate(R.layout.item_sort_document, parent, false))
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: DocumentHolder, position: Int) {
        val document = items[position]
        holder.name.text = document.displayName
        // ObjectKey(lastEditTime) is part of Glide's cache key, so a document edited since the
        // last load gets a fresh thumbnail instead of the cached one.
        Glide.with(activity).load(document.getFirstFilePath(activity)).signature(ObjectKey(document.lastEditTime)).into(holder.thumbnail)
        // ACTION_DOWN on the handle starts the drag at once, without waiting for a long press;
        // returning false leaves the event to the view's other handling.
        holder.handle.setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_DOWN) touchHelper.startDrag(holder)
            false
        }
    }
}
