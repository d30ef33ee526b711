/*
 * Adapter for a horizontal row of share apps. It shows one row per ShareAppInfo, followed by a
 * fixed trailing "more" row, and sends throttled clicks to OnShareAppListener. The list is held by
 * reference and read at bind time. Every row uses the same layout and the same AppViewHolder.
 */
package app.share.dialog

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
    private val context: Context,
    shareAppInfoModelList: List<ShareAppInfo>,
    private val listener: OnShareAppListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val shareAppInfoList: List<ShareAppInfo> = shareAppInfoModelList
    private val inflater = LayoutInflater.from(context)

    // One extra trailing item for the "more" entry
    override fun getItemCount(): Int {
        return shareAppInfoList.size + 1
    }

    class AppViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.iv_icon)
        val title: TextView = view.findViewById(R.id.tv_title)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This cast holds because onCreateViewHolder only ever creates AppViewHolder.
        holder as AppViewHolder
        // With 3 apps the count is 4, so position 3 is the "more" row and positions 0 to 2 index
        // the list. An empty list shows only the "more" row.
        val lastIndex = getItemCount() - 1
        val title: TextView = holder.title
        val icon: ImageView = holder.icon

        if (position == lastIndex) {
            val text = context.getString(R.string.more)
            title.setTextWithEllipsis(text)
            icon.setImageResource(R.drawable.ic_more)
            holder.itemView.setDefaultThrottledClickListener { listener.onMoreClick() }
        } else {
            val model: ShareAppInfo = shareAppInfoList[position]
            icon.setImageDrawable(model.appIcon)
            title.setTextWithEllipsis(model.appLabel)
            holder.itemView.setDefaultThrottledClickListener { listener.onAppSelected(model) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_share_app, parent, false)
        return AppViewHolder(view)
    }

    /**
     * Both bottom dialogs implement this interface to receive a chosen app or the request for the
     * full list.
     */
    interface OnShareAppListener {
        fun onAppSelected(shareAppInfo: ShareAppInfo)
        fun onMoreClick()
    }
}
