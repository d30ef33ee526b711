package pdf.scanner.scannerapp.free.pdfscanner.process.album

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

// Glide缩略图加载监听：加载失败时清空图片并重置对应照片状态
class ThumbnailLoadListener(
    val holder: PhotoGridAdapter.PhotoViewHolder,
    val position: Int,
    val adapter: PhotoGridAdapter
) : RequestListener<Drawable> {

    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        // 加载成功无需额外处理
        return false
    }

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        // 加载失败时清空图片占位
        holder.thumbnail.setImageResource(0)

        // 重置对应照片的路径与选中状态
        val photos = adapter.photos
        // position was captured at bind time and may be stale, so the holder's current adapter position
        // is used instead. It is bounds-checked.
        val current = holder.adapterPosition
        if (current >= 0 && current < photos.size) {
            AlbumCache.holder.getInstance().clearPhotoSelection(photos[current])
            adapter.deselectItem(current)
        }

        // 通知父Activity更新底部栏
        adapter.host.updateBottomBar()
        // false is returned whether or not the position was still valid.
        return false
    }
}
