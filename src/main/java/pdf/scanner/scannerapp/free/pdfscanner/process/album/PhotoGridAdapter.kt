/*
 * Displays the photo list as a grid whose cells read and change the shared AlbumCache selection.
 * Binding loads a thumbnail, draws either the check icon or the pick number, masks unpicked cells
 * in multi-page mode once the limit is reached, and wires listeners chosen by capture mode.
 * selectItem and deselectItem are the paths that change the selection and redraw cells. Load
 * failures, whether caught here or reported by ThumbnailLoadListener, clear the photo's path and
 * deselect it, then refresh the host's bottom bar.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.album

import com.bumptech.glide.load.resource.gif.GifOptions
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import app.log.ErrorLogger
import app.album.AlbumCaptureState
import app.album.PhotoClickListener
import logic.PhotoDragTouchListener
import logic.PhotoLongClickListener
import app.album.PhotoOpenListener
import app.album.PhotoPreviewListener
import app.album.PhotoToggleListener
import logic.PhotoTouchListener
import media.PhotoItem
import pdf.scanner.scannerapp.free.pdfscanner.R
import app.util4.setThrottledClickListener

// 照片网格适配器：负责缩略图绑定、选中状态以及按模式绑定交互监听
class PhotoGridAdapter(
    val activity: SelectPhotoFromAlbumActivity,
    val logic: AlbumCaptureState,
    val host: SelectPhotoFromAlbumActivity
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Filled and refreshed by loadAllPhotoData; every position used below indexes into this list.
     */
    val photos = ArrayList<PhotoItem>()
    val inflater = LayoutInflater.from(activity)

    // 触摸坐标与拖拽状态，供触摸监听使用
    var touchDownX = 0f
    var touchDownY = 0f
    var dragging = false

    override fun getItemCount() = photos.size

    // 判断是否所有有效照片（路径非空）均已选中
    fun isAllChecked(): Boolean {
        // Photos with an empty path are ignored, so an empty list, or one holding only invalid
        // photos, counts as all checked.
        photos.forEach {
            if (!it.selected && it.path.isNotEmpty()) {
                return false
            }
        }
        return true
    }

    // 全选或全不选，全选时静默跳过无效照片
    fun selectAll(selectAll: Boolean) {
        if (selectAll) {
            for (i in photos.indices) {
                if (!photos[i].selected) {
                    // The toast is disabled so invalid photos are skipped silently; each newly
                    // selected cell is redrawn on its own.
                    selectItem(i, false)
                }
            }
        } else {
            for (i in photos.indices) {
                if (photos[i].selected) {
                    deselectItem(i)
                }
            }
        }
    }

    // 选中指定位置照片，可选择是否在失败时弹出Toast提示
    fun selectItem(position: Int, showToastOnFail: Boolean) {
        // Out-of-range positions are ignored rather than thrown on.
        if (position < 0 || position >= photos.size) {
            return
        }

        // Invalid media cannot be picked; the toast appears only when the caller asks for it.
        if (photos[position].path.isEmpty()) {
            if (showToastOnFail) {
                Toast.makeText(activity, R.string.invalid_media_file, Toast.LENGTH_SHORT).show()
            }
            return
        }

        // selectPhoto sets the flag and appends to the pick list unless already present, so a new
        // pick's number is the list size.
        AlbumCache.holder.getInstance().selectPhoto(photos[position])
        notifyItemChanged(position)
    }

    // 取消选中指定位置照片，并刷新所有已选项以更新序号
    fun deselectItem(position: Int) {
        // The bounds check matters because posted or listener calls can arrive after the list has
        // changed.
        if (position < 0 || position >= photos.size) {
            return
        }

        val cache = AlbumCache.holder.getInstance()
        // Removing shifts the picks after it, so their numbers change: with A, B and C picked,
        // removing A makes B show 1 and C show 2.
        cache.removeSelectedPhoto(photos[position])

        notifyItemChanged(position)

        // 刷新所有已选项，重新渲染序号
        for (i in photos.indices) {
            if (photos[i].selected) {
                notifyItemChanged(i)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only one view type exists, so the cast always holds.
        holder as PhotoViewHolder
        val photo = photos[position]

        // Clears the image a recycled cell still shows before the new load starts.
        holder.thumbnail.setImageResource(0)

        // 路径无效直接置为未选中，跳过图片加载
        if (photo.path.isEmpty()) {
            // An empty path marks invalid media, so its selected flag is reset and no load is
            // tried.
            photo.selected = false
        } else {
            try {
                // Loads at 0.6 of the target size with GIF animation off; the listener handles
                // failures that arrive later.
                Glide.with(activity).load(photo.path)
                    .sizeMultiplier(0.6f)
                    .centerCrop()
                    .listener(ThumbnailLoadListener(holder, position, this))
                    .set(GifOptions.DISABLE_ANIMATION, true)
                    .into(holder.thumbnail)
            } catch (t: Throwable) {
                ErrorLogger.logError("spfarob", t)

                holder.thumbnail.setImageResource(0)
                if (position >= 0 && position < photos.size) {
                    AlbumCache.holder.getInstance().clearPhotoSelection(photos[position])
                    // Deselect is posted because it calls notifyItemChanged, which RecyclerView
                    // rejects during layout, and binding runs inside layout.
                    holder.itemView.post { deselectItem(position) }
                }
                host.updateBottomBar()
            }
        }

        // 同步选中状态的图标与序号文字
        val isSelected = photo.selected
        val checkIcon = holder.checkIcon
        val selectedFrame = holder.selectedFrame
        val orderText = holder.orderText

        if (isSelected) {
            selectedFrame.visibility = View.VISIBLE
            checkIcon.visibility = View.GONE
            orderText.visibility = View.VISIBLE

            // 在已选列表中定位当前照片的顺序（从1开始）
            var order = 0
            val selectedPhotos = AlbumCache.holder.getInstance().selectedPhotos
            for (i in selectedPhotos.indices) {
                if (selectedPhotos[i].id == photo.id) {
                    // The index is zero-based, and order stays 0 if the id is absent, so such a
                    // cell shows 1; with picks X, Y and Z, Y shows 2.
                    order = i
                    break
                }
            }
            orderText.text = (order + 1).toString()
        } else {
            selectedFrame.visibility = View.GONE
            checkIcon.visibility = View.VISIBLE
            orderText.visibility = View.GONE
        }

        // 多页模式：显示"已达上限"蒙版，仅在已选满且当前项未选中时展示
        if (logic.isMultiPage()) {
            val selectedCount = AlbumCache.holder.getInstance().snapshotSelectedPhotos().size
            val maxCount = logic.captureType.maxCount

            val maskView = holder.indicator
            // With maxCount 5 and 5 picked, every unpicked cell gets the mask; at 4 picked, none
            // do.
            if (selectedCount >= maxCount) {
                maskView.visibility = if (photo.selected) View.GONE else View.VISIBLE
            } else {
                maskView.visibility = View.GONE
            }
        }

        // 根据不同模式绑定不同的点击/长按/触摸监听器
        val clickArea = holder.clickArea
        // Mode checks run in this order, so a single-sided result wins over multi-page.
        when {
            logic.isSingleSided() -> {
                // 单面模式：只绑定点击区域的点击监听
                clickArea.setOnClickListener(
                    PhotoClickListener(position, photo, this)
                )
            }

            logic.isMultiPage() -> {
                // 多页模式：触摸区与点击区分别绑定防抖点击
                val touchClickListener = PhotoClickListener(position, photo, this)
                holder.touchArea.setThrottledClickListener(600L, touchClickListener)

                val openListener = PhotoOpenListener(this, position)
                clickArea.setThrottledClickListener(600L, openListener)
            }

            else -> {
                // 默认模式：防抖点击、长按与触摸监听
                val toggleListener = PhotoToggleListener(holder, photo, this, position)
                holder.touchArea.setThrottledClickListener(600L, toggleListener)

                val openListener = PhotoPreviewListener(this, position)
                clickArea.setThrottledClickListener(600L, openListener)

                clickArea.setOnLongClickListener(
                    PhotoLongClickListener(this, position)
                )

                holder.touchArea.setOnTouchListener(PhotoTouchListener(this, position))
                clickArea.setOnTouchListener(PhotoDragTouchListener(this, position))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView adds the item view itself.
        val itemView = inflater.inflate(R.layout.photo_grid_item_layout, parent, false)
        return PhotoViewHolder(itemView)
    }

    /**
     * Views are looked up once per holder and reused on every bind.
     */
    class PhotoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        // 缩略图
        val thumbnail: ImageView = view.findViewById(R.id.photo_thumbnail)

        // 未选中状态下显示的勾选图标
        val checkIcon: ImageView = view.findViewById(R.id.item_select_check)

        // 选中状态下的带色容器
        val selectedFrame: ViewGroup = view.findViewById(R.id.item_select_bg)

        // 选中序号文字
        val orderText: TextView = view.findViewById(R.id.item_number_text)

        // 触摸区域（点击/触摸事件）
        val touchArea: View = view.findViewById(R.id.touch_area)

        // 点击区域
        val clickArea: View = view.findViewById(R.id.photo_thumbnail_container)

        // 多页模式已达上限蒙版
        val indicator: View = view.findViewById(R.id.indicator_current)
    }
}
