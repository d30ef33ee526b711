/*
 * Binds the preview screen's thumbnail strip and wires each item to two listeners: the badge
 * deletes through DeletePhotoListener, and the item itself selects through SelectPhotoListener.
 * Both listeners read and change state on the activity field. selectedPosition here decides which
 * item shows the selection overlay.
 */
package app.preview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.util4.setDefaultThrottledClickListener
import com.bumptech.glide.Glide
import media.PhotoItem
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.album.detail.SelectedPhotoPreviewActivity

/**
 * Thumbnail strip for the preview screen. selectedPosition marks the page being viewed, while
 * photo.selected drives the badge and placeholder, and the two are independent.
 */
class ThumbnailAdapter(
    private val context: SelectedPhotoPreviewActivity,
    val photos: ArrayList<PhotoItem>,
    val activity: SelectedPhotoPreviewActivity,
) : RecyclerView.Adapter<ThumbnailAdapter.ThumbnailViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Index of the highlighted thumbnail. It starts at 0 and is changed by SelectPhotoListener,
     * which then rebinds the old and new items.
     */
    var selectedPosition = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThumbnailViewHolder {
        val view = inflater.inflate(R.layout.item_thumbnail, parent, false)
        return ThumbnailViewHolder(view)
    }

    override fun onBindViewHolder(holder: ThumbnailViewHolder, position: Int) {
        // Uses the bind argument directly, unlike PhotoPagerAdapter, so the position must be
        // within photos.
        val photo = photos[position]
        // 加载缩略图
        Glide.with(context)
            .load(photo.path)
            .into(holder.thumbnail)

        // 设置选中状态
        holder.badge.visibility = if (photo.selected) View.VISIBLE else View.GONE
        holder.selectionOverlay.visibility = if (selectedPosition == position) View.VISIBLE else View.GONE
        holder.placeholder.visibility = if (!photo.selected) View.VISIBLE else View.GONE
        // New listeners are created on every bind and capture this bind's position. After a
        // deletion, the range rebind in DeletePhotoListener refreshes the listeners of the shifted
        // items.
        holder.badge.setDefaultThrottledClickListener(DeletePhotoListener(this,position))
        holder.itemView.setDefaultThrottledClickListener(SelectPhotoListener(this,position))
    }

    override fun getItemCount(): Int {
        return photos.size
    }

    class ThumbnailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumbnail: ImageView
        val badge: View
        val selectionOverlay : View
        val placeholder : View

        init {
            thumbnail =
                itemView.findViewById(R.id.imgThumbnail)
            badge =
                itemView.findViewById(R.id.viewBadge)
            selectionOverlay =
                itemView.findViewById(R.id.viewSelection)
            placeholder =
                itemView.findViewById(R.id.viewPlaceholder)
        }
    }

}
