/*
 * Splits the share targets into pages of eight. Each page is a RecyclerView laid out as a
 * four-column grid with its own ShareAppAdapter. getItemCount is a ceiling division, so 17 apps
 * give 3 pages and an empty list gives none.
 */
package app.share.ui

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.share2.ShareAppInfo

class SharePagerAdapter(
    private val context: Context,
    private val dataList: List<ShareAppInfo>,
    private val listener: ShareDialog
) : RecyclerView.Adapter<RecyclerView.ViewHolder?>() {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return PageViewHolder(
            RecyclerView(context, null)
        )
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val page = holder as PageViewHolder
        // -1 is MATCH_PARENT for both width and height, so each page fills the pager, as
        // ViewPager2 requires of its pages.
        holder.itemView.layoutParams = ViewGroup.LayoutParams(
            -1,
            -1
        )

        // Each page shows up to eight apps in a four-column grid; the last page takes the remainder.
        val pageSize = dataList.size / 8 + (if (dataList.size % 8 > 0) 1 else 0)
        // With 17 apps, pageSize is 3, so page 2 takes subList(16, 17), a single item, while pages
        // 0 and 1 take eight each.
        val pageItems: List<ShareAppInfo> = if(position == pageSize - 1 ){
            dataList.subList(position * 8, dataList.size)
        } else {
            dataList.subList(position * 8, (position + 1) * 8)
        }

        val layoutManager = GridLayoutManager(context, 4)
        page.recyclerView.setLayoutManager(layoutManager)
        page.recyclerView.adapter = ShareAppAdapter(context, pageItems, listener)
    }

    override fun getItemCount(): Int {
        return dataList.size / 8 + (if (dataList.size % 8 > 0) 1 else 0)
    }

    class PageViewHolder(val recyclerView: RecyclerView) : RecyclerView.ViewHolder(recyclerView)
}
