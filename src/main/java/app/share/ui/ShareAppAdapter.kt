/*
 * Binds one page's share targets into item views that each show an app's icon and label. A tap on
 * an item passes its ShareAppInfo to the given ShareDialog, which notifies its own listener and
 * then dismisses. The inflater is built once from the constructor context and reused for every
 * row.
 */
package app.share.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.share2.ShareAppInfo
import app.util4.setTextWithEllipsis
import app.util4.setDefaultThrottledClickListener
import pdf.scanner.scannerapp.free.pdfscanner.R

class ShareAppAdapter(
    context: Context,
    private val dataList: List<ShareAppInfo>,
    private val listener: ShareDialog
) : RecyclerView.Adapter<RecyclerView.ViewHolder?>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return ShareAppViewHolder(
            inflater.inflate(R.layout.share_view_item_content, parent, false)
        )
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // The cast holds because onCreateViewHolder only ever returns ShareAppViewHolder
        // instances.
        val shareAppViewHolder = holder as ShareAppViewHolder
        val itemData = dataList[position]

        shareAppViewHolder.icon.setImageDrawable(itemData.appIcon)

        shareAppViewHolder.label.setTextWithEllipsis(itemData.appLabel)

        // The lambda captures the itemData read during this bind, so the app it reports is the one
        // this bind displayed.
        shareAppViewHolder.itemView.setDefaultThrottledClickListener {
            listener.onAppSelected(itemData)
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    interface OnShareAppSelectedListener {
        fun onAppSelected(shareAppInfo: ShareAppInfo)
    }

    class ShareAppViewHolder: RecyclerView.ViewHolder {
        val icon: ImageView
        val label: TextView

        constructor(itemView: View) : super(itemView) {
            icon = itemView.findViewById(R.id.icon)
            label = itemView.findViewById(R.id.label)
        }
    }
}
