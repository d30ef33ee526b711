/*
 * Lists image Uris as rows. Each row shows a label that UriTextBuilder builds from the Uri, plus a
 * trash icon. Tapping the icon runs a FilterItemClickHandler made for that row's position. The
 * list `i` is used directly without copying, so when the caller changes it, the caller must also
 * notify the adapter. source provides both the inflater and the builder's context.
 */
package app.listing

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.context.FeedbackBaseActivity
import app.filter.ui.FilterItemClickHandler
import uri.UriTextBuilder
import pdf.scanner.scannerapp.free.pdfscanner.R
import app.util4.setDefaultThrottledClickListener

class PhotoListAdapter(@JvmField val source: FeedbackBaseActivity,
                       @JvmField val i: ArrayList<Uri>,
                       @JvmField val listener: FeedbackBaseActivity) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    @JvmField val inflater: LayoutInflater = LayoutInflater.from(source)
    override fun getItemCount(): Int {
        return i.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as PhotoViewHolder
        val uri = i[position]
        // title starts as null. If the builder throws, the trace is printed and the row shows
        // empty text instead of a recycled row's old label.
        var title: String? = null
        val sourceCr = source
        if (sourceCr != null) {
            try {
                val builder = UriTextBuilder()
                builder.context = sourceCr
                builder.photoUri = uri
                val b = builder.build()
                title = b
            } catch (e1: Exception) {
                e1.printStackTrace()
            }
        }
        viewHolder.titleView.text = title
        // Only the trash icon gets the click handler, not the whole row. The handler is built from
        // this adapter, the position at bind time, and 1.
        setDefaultThrottledClickListener(
            FilterItemClickHandler(
                this,
                position,
                1
            ),
            viewHolder.iconView
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = inflater.inflate(R.layout.feedback_photo_list_item, null)
        val h = PhotoViewHolder(v)
        return h
    }

    /**
     * Both views are resolved once, when the holder is created, from the photoUri and trashView
     * ids.
     */
    class PhotoViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        @JvmField val titleView: AppCompatTextView = itemView.findViewById(R.id.photoUri)
        @JvmField val iconView: AppCompatImageView = itemView.findViewById(R.id.trashView)
    }
}
