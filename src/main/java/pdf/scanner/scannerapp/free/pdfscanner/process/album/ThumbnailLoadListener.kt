package pdf.scanner.scannerapp.free.pdfscanner.process.album

import B4.r_2
import S4.h_2
import android.graphics.drawable.Drawable

// Glide缩略图加载监听：加载失败时清空图片并重置对应照片状态
class ThumbnailLoadListener(
    val holder: PhotoGridAdapter.PhotoViewHolder,
    val position: Int,
    val adapter: PhotoGridAdapter
) : R4.f_2<Drawable> {

    override fun b(resource: Drawable?, model: Any?, dataSource: z4.a_2?) {
        // 加载成功无需额外处理
    }

    override fun g(e: r_2?, target: h_2<Drawable>?): Boolean {
        // 加载失败时清空图片占位
        holder.thumbnail.setImageResource(0)

        // 重置对应照片的路径与选中状态
        val photos = adapter.photos
        // position was captured at bind time. The list may have shrunk before the failure arrived,
        // so it is bounds-checked.
        if (position >= 0 && position < photos.size) {
            AlbumCache.holder.getInstance().clearPhotoSelection(photos[position])
            adapter.deselectItem(position)
        }

        // 通知父Activity更新底部栏
        adapter.host.updateBottomBar()
        // false is returned whether or not the position was still valid.
        return false
    }
}
