/*
 * Shows restore entries in a RecyclerView as one header row followed by one row per RestoreItem,
 * so adapter position p maps to items[p - 1] and every notify adds 1. updateItems patches rows in
 * place with progress or cover payloads when the new list keeps the same ids, names and order.
 * Otherwise it falls back to a DiffUtil pass shifted past the header. updateProgress changes one
 * row's progress the same way. The payload bind redraws only the progress bar or the thumbnail,
 * and ItemViewHolder remembers what it last bound so it can skip reloading a remote cover.
 */
package restore

import app.crop.detect.ClickRouter
import app.data.AccountCache
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.signature.ObjectKey
import pdf.scanner.scannerapp.free.pdfscanner.R
import com.google.android.material.progressindicator.LinearProgressIndicator
import java.io.File

/**
 * coverEnabled and restoreClickListener are passed unchanged to bindRestoreButton on every full
 * bind and on every progress bind.
 */
class CoverListAdapter(
    private val coverEnabled: Boolean,
    private val restoreClickListener: ClickRouter
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Backing list for data rows only, with no header entry. updateItems and updateProgress
     * replace it and send the matching notify calls, so any other change to it must notify too.
     */
    internal val items = ArrayList<RestoreItem>()

    /**
     * An empty list shows no rows at all, not even the header; otherwise the count is the header
     * plus one row per item, so 3 items give 4 rows.
     */
    override fun getItemCount(): Int {
        if (items.isEmpty()) return 0
        return items.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) TYPE_HEADER else TYPE_ITEM
    }

    private fun mergeItem(fresh: RestoreItem, current: RestoreItem, hasRemoteSync: Boolean): RestoreItem {
        var merged = fresh

        // Keep the current remote cover unless the fresh one replaces it with another remote cover.
        val existingCover = current.coverPath
        val incomingCover = fresh.coverPath
        if (!existingCover.isNullOrEmpty() && existingCover != incomingCover) {
            if (isHttpUrl(existingCover) && (incomingCover.isNullOrEmpty() || isHttpUrl(incomingCover))) {
                merged = merged.copy(coverPath = existingCover)
            }
        }

        // With remote sync on, a row already at 0 (indeterminate bar) stays at 0 instead of
        // dropping to -1 (bar hidden).
        if (hasRemoteSync && current.progress == 0 && merged.progress == -1) {
            merged = merged.copy(progress = 0)
        }

        return merged
    }

    fun updateItems(newItems: ArrayList<RestoreItem>, hasRemoteSync: Boolean) {
        // The in-place path needs two non-empty lists of the same length; any other case goes to
        // the diff below.
        if (items.size == newItems.size && items.isNotEmpty()) {
            val changedProgressPositions = ArrayList<Int>()
            val changedCoverPositions = ArrayList<Int>()
            val mergedItems = ArrayList<RestoreItem>(newItems.size)
            var sameOrderAndScalarFields = true

            for (index in newItems.indices) {
                val current = items[index]
                val fresh = newItems[index]

                // A mismatch in any of these fields at any index drops the in-place path, and the
                // partly filled mergedItems is discarded.
                if (current.id != fresh.id ||
                    current.uuid != fresh.uuid ||
                    current.name != fresh.name ||
                    current.date != fresh.date ||
                    current.removedLocally != fresh.removedLocally
                ) {
                    sameOrderAndScalarFields = false
                    break
                }

                val merged = mergeItem(fresh, current, hasRemoteSync)
                mergedItems.add(merged)

                // Compared against fresh rather than merged, so a row kept at 0 by mergeItem still
                // gets a progress payload even though its stored value stays 0.
                if (current.progress != fresh.progress) {
                    changedProgressPositions.add(index)
                }
                // Compared against merged, so a remote cover kept by mergeItem sends no cover
                // payload.
                if (current.coverPath != merged.coverPath) {
                    changedCoverPositions.add(index)
                }
            }

            if (sameOrderAndScalarFields) {
                // Nothing changed, so the list is left as it is and nothing is notified.
                if (changedProgressPositions.isEmpty() && changedCoverPositions.isEmpty()) {
                    return
                }
                items.clear()
                items.addAll(mergedItems)

                // A row can get both payloads here; RecyclerView may hand them to one bind as a
                // single list, which the payload bind handles.
                for (position in changedProgressPositions) {
                    notifyItemChanged(position + 1, PAYLOAD_PROGRESS)
                }
                for (position in changedCoverPositions) {
                    notifyItemChanged(position + 1, PAYLOAD_COVER)
                }
                return
            }
        }

        // First load / fallback path.
        val oldList = items.toList()
        // With duplicate ids, associateBy keeps the last item for each id.
        val oldById = oldList.associateBy { it.id }
        // Each new item merges with the old item of the same id wherever it sat before; new ids
        // pass through unchanged.
        val mergedNewItems = newItems.map { fresh ->
            oldById[fresh.id]?.let { current ->
                mergeItem(fresh, current, hasRemoteSync)
            } ?: fresh
        }

        val diffCallback = RestoreItemDiffCallback(oldList, mergedNewItems)
        // Calculated from the two snapshots before items is replaced, so the positions it reports
        // are data indices.
        val result = DiffUtil.calculateDiff(diffCallback)

        items.clear()
        items.addAll(mergedNewItems)

        // Ensure first-load (empty -> filled) and edge transitions always trigger RV updates.
        if (oldList.isEmpty() && mergedNewItems.isNotEmpty()) {
            // The header appears or disappears together with the rows, hence size + 1: going from
            // 0 to 3 items inserts 4 rows at 0. The diff result is not dispatched on these two
            // paths.
            notifyItemRangeInserted(0, mergedNewItems.size + 1)
            return
        } else if (oldList.isNotEmpty() && mergedNewItems.isEmpty()) {
            notifyItemRangeRemoved(0, oldList.size + 1)
            return
        } else if (oldList.isNotEmpty() && mergedNewItems.isNotEmpty()) {
            // The diff works on data indices; +1 skips the header row.
            result.dispatchUpdatesTo(object : ListUpdateCallback {
                override fun onInserted(position: Int, count: Int) = notifyItemRangeInserted(position + 1, count)
                override fun onRemoved(position: Int, count: Int) = notifyItemRangeRemoved(position + 1, count)
                override fun onMoved(fromPosition: Int, toPosition: Int) = notifyItemMoved(fromPosition + 1, toPosition + 1)
                override fun onChanged(position: Int, count: Int, payload: Any?) = notifyItemRangeChanged(position + 1, count, payload)
            })
            // The header text holds the item count, so it is rebound after every diff.
            notifyItemChanged(0)
        }
    }

    /**
     * Only the first item with this id changes; an unknown id is ignored without any notify.
     */
    fun updateProgress(value: Int, itemID: Long) {
        val index = items.indexOfFirst { it.id == itemID }
        if (index < 0) return
        items[index] = items[index].copy(progress = value)
        notifyItemChanged(index + 1, PAYLOAD_PROGRESS)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderViewHolder) {
            // The header shows the data row count, not the adapter count, followed by the
            // lowercased label string.
            val countText = holder.itemView.context.getString(R.string.items_count_label).lowercase()
            holder.label.text = "${items.size} $countText"
            return
        }

        if (holder is ItemViewHolder) {
            val context = holder.itemView.context
            val cache = AccountCache.getInstance(context!!)
            // Read from AccountCache on every bind, so a change to the setting shows on the next
            // bind.
            val showDiarUi = cache.isDiarEnabled()

            val item = items[position - 1]
            holder.titleView.text = item.name
            holder.subtitleView.text = item.date
            holder.bind(item)

            // removedLocally shows or hides the action frame and the count view together.
            val removedVisibility = if (item.removedLocally) View.VISIBLE else View.GONE
            holder.actionFrame.visibility = removedVisibility
            holder.countView.visibility = removedVisibility

            // bindRestoreButton draws on coverView, and the progress bind calls it too, so its
            // look follows the current progress.
            bindRestoreButton(holder.coverView, item, coverEnabled, showDiarUi, restoreClickListener)
            holder.setProgress(item.progress)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (holder is ItemViewHolder) {
            val item = items[position - 1]

            // Progress is checked first; a cover payload merged into the same bind is bound there
            // too. Rows with neither known payload get a full rebind through super.
            when {
                payloads.contains(PAYLOAD_PROGRESS) -> {
                    val context = holder.itemView.context
                    val cache = AccountCache.getInstance(context!!)
                    val showDiarUi = cache.isDiarEnabled()

                    holder.setProgress(item.progress)

                    bindRestoreButton(holder.coverView, item, coverEnabled, showDiarUi, restoreClickListener)
                    // A cover payload merged into the same bind also reloads the thumbnail here.
                    if (payloads.contains(PAYLOAD_COVER)) holder.bind(item)
                }
                payloads.contains(PAYLOAD_COVER) -> {
                    holder.bind(item)
                }
                else -> super.onBindViewHolder(holder, position, payloads)
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_HEADER) {
            val view = inflater.inflate(R.layout.item_section_header, parent, false)
            HeaderViewHolder(view)
        } else {
            val view = inflater.inflate(R.layout.item_restore, parent, false)
            ItemViewHolder(view)
        }
    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The header layout's root view must be an AppCompatTextView, or this cast throws.
         */
        val label: AppCompatTextView = itemView as AppCompatTextView
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @JvmField
        val titleView: AppCompatTextView = itemView.findViewById(R.id.title)
        @JvmField
        val subtitleView: AppCompatTextView = itemView.findViewById(R.id.subtitle)
        @JvmField
        val coverView: AppCompatImageView = itemView.findViewById(R.id.cover)
        @JvmField
        val progressBar: LinearProgressIndicator = itemView.findViewById(R.id.progress)
        @JvmField
        val thumbnailView: AppCompatImageView = itemView.findViewById(R.id.thumbnail)
        @JvmField
        val loadingView: AppCompatImageView = itemView.findViewById(R.id.loading)
        @JvmField
        val badgeView: AppCompatImageView = itemView.findViewById(R.id.badge)
        val actionFrame: FrameLayout = itemView.findViewById(R.id.actionFrame)
        @JvmField
        val countView: AppCompatTextView = itemView.findViewById(R.id.count)

        /**
         * uuid and cover path from the last bind call; bind uses them to skip reloading a remote
         * cover that is already shown.
         */
        private var boundKey: String? = null
        private var boundPath: String? = null

        /**
         * Maps progress to the bar: -1 hides it, 0 makes it indeterminate, 1 to 99 makes it
         * determinate, and 100 or more makes it full. Values below -1 match no branch and leave
         * the bar as it is.
         */
        fun setProgress(value: Int) {
            val bar = progressBar
            when {
                value == -1 -> {
                    if (bar.visibility != View.GONE) bar.visibility = View.GONE
                    return
                }

                value == 0 -> {
                    // An already visible indeterminate bar is left alone, so repeated 0 updates do
                    // not touch it.
                    if (bar.visibility == View.VISIBLE && bar.isIndeterminate) return
                    // The mode is switched only while the bar is hidden, and then the bar is shown
                    // again; the same order is used in the branches below.
                    if (bar.visibility == View.VISIBLE) bar.visibility = View.GONE
                    bar.isIndeterminate = true
                    bar.visibility = View.VISIBLE
                }

                value in 1..99 -> {
                    // A visible determinate bar moves to the new value with animation; otherwise
                    // the value is set without animation before the bar is shown.
                    if (!bar.isIndeterminate && bar.visibility == View.VISIBLE) {
                        bar.setProgressCompat(value, true)
                    } else {
                        if (bar.visibility == View.VISIBLE) bar.visibility = View.GONE
                        bar.isIndeterminate = false
                        bar.setProgress(value)
                        bar.visibility = View.VISIBLE
                    }
                }

                value >= 100 -> {
                    if (bar.isIndeterminate || bar.visibility != View.VISIBLE) {
                        if (bar.visibility == View.VISIBLE) bar.visibility = View.GONE
                        bar.isIndeterminate = false
                        bar.visibility = View.VISIBLE
                    }
                    // Values past 100 are shown as 100, so 150 draws a full bar without animation.
                    bar.setProgressCompat(100, false)
                }
            }
        }

        fun bind(item: RestoreItem) {
            val context = itemView.context
            val key = item.uuid
            val remotePath = item.coverPath

            // Returns early only when the uuid matches the last bind, the old and new covers are
            // both http URLs, and a drawable is already shown. The URLs themselves are not
            // compared.
            if (boundKey == key && boundPath != null && isHttpUrl(boundPath!!) && remotePath != null && isHttpUrl(remotePath) && thumbnailView.drawable != null) {
                return
            }

            // A local file counts only if it exists and is non-empty; an http URL made into a File
            // does not exist, so it stays null.
            val localFile = remotePath?.let { File(it) }.takeIf { it != null && it.exists() && it.length() > 0 }
            // The existing file is preferred; otherwise any non-empty path string is loaded as it
            // stands. A null or empty cover gives no model.
            val model: Any? = localFile ?: remotePath?.takeIf { it.isNotEmpty() }

            val path = when {
                remotePath.isNullOrEmpty() -> "none"
                isHttpUrl(remotePath) -> "remote"
                localFile != null -> "local"
                else -> "local_missing"
            }
            val clean = cacheKeyOf(remotePath)

            // Recorded before the load starts, so a failed load is also remembered; the
            // empty-drawable check above still forces a reload then.
            boundKey = key
            boundPath = remotePath

            val thumb = thumbnailView
            val loading = loadingView
            val badge = badgeView

            if (model != null) {
                // Cancels any request still running on this recycled view so an earlier row's
                // image cannot land here.
                Glide.with(itemView.context).clear(thumb)
                thumb.setImageDrawable(null)
                loading.visibility = View.VISIBLE
                thumb.scaleType = ImageView.ScaleType.CENTER_CROP
                val cornerRadius = context.resources.getDimensionPixelSize(R.dimen.corner_radius_12dp)
                // Success hides the spinner. Failure clears the image and keeps the spinner;
                // returning true means Glide does not pass the failure on to the target.
                val lis = object : RequestListener<Drawable> {
                    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                        loading.visibility = View.GONE
                        return false
                    }

                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                        thumb.setImageDrawable(null)
                        loading.visibility = View.VISIBLE
                        return true
                    }
                }
                Glide.with(context)
                    .load(model)
                    .signature(ObjectKey(remotePath ?: ""))
                    .listener(lis)
                    .transform(CenterCrop(),
                        RoundedCorners(cornerRadius)
                    )
                    .into(thumb)

                // A local cover gives a plain cloud icon unless the item was removed locally. In
                // that case the badge is the cover file itself, resized and passed through
                // RemovedGlassBadgeTransformation.
                if (localFile != null) {
                    if (!item.removedLocally) {
                        Glide.with(itemView.context).clear(badge)
                        badge.setImageResource(R.drawable.ic_cloud)
                    } else {
                        val res = itemView.resources
                        val bubbleSize = res.getDimensionPixelSize(R.dimen.home_item_icon_bubble_size)
                        val iconSize = res.getDimensionPixelSize(R.dimen.home_item_icon_size)
                        val blurRadius = res.getDimensionPixelSize(R.dimen.home_item_icon_blur_radius)
                        val sampling = res.getDimensionPixelSize(R.dimen.home_item_icon_blur_sampling)
                        val cornerRadius = res.getDimensionPixelSize(R.dimen.home_item_icon_badge_corner_radius)
                        Glide.with(itemView.context).load(localFile).override(bubbleSize, iconSize).signature(ObjectKey(localFile.absolutePath)).transform(CenterCrop(), RemovedGlassBadgeTransformation(blurRadius, sampling, cornerRadius)).into(badge)
                    }
                } else {
                    // A cover with no local file, such as a remote URL, always gets the plain
                    // cloud icon.
                    Glide.with(context)
                        .clear(badge)
                    badge.setImageResource(R.drawable.ic_cloud)
                }
                return
            }

            // With no cover at all, both images are cleared, the spinner stays visible and the
            // badge falls back to the cloud icon.
            Glide.with(itemView.context).clear(thumb)
            thumb.setImageDrawable(null)
            loading.visibility = View.VISIBLE
            Glide.with(context).clear(badge)
            badge.setImageResource(R.drawable.ic_cloud)
        }
    }

    companion object {
        /**
         * Payloads are matched with contains, so these strings are compared by equality.
         */
        private const val PAYLOAD_PROGRESS = "payload_progress"
        private const val PAYLOAD_COVER = "payload_cover"
        private const val TYPE_HEADER = 0
        private const val TYPE_ITEM = 1
    }
}
