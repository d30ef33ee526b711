/*
 * Shows a horizontal strip of photo thumbnails that mirrors the host preview activity's pager and
 * lets the user pick or remove pages. Binding loads each photo through Glide and toggles three
 * marker views from the item's selected flag and the adapter's selectedPosition. A tap on a row
 * moves the host's pager and selection to that row. A tap on the removal badge runs a coroutine on
 * the host that deletes the cached page file, shrinks the host's photoItems and pages lists in
 * step, and then notifies both the pager adapter and this adapter. Both click paths check the
 * host's viewBinding job first, so they are ignored while a removal is running.
 */
package photopreview

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.clicklisteners.PageIndicatorBaseDialog
import app.log.ErrorLogger
import app.util4.setDefaultThrottledClickListener
import app.cachefile.CacheFileHelper
import app.bitmap.ThumbnailTransform
import com.bumptech.glide.Glide
import media.PhotoItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import analytics.EventLogger
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.capture.preview.CacheAiDocumentPhotoPreviewActivity

/**
 * The photo list is handed in by the host, while the click handlers read and change the host's
 * photoItems and pages lists and its adapters directly.
 */
class PhotoThumbAdapter
    (
    private val activity: CacheAiDocumentPhotoPreviewActivity,
    private val photoList: ArrayList<PhotoItem>,
    private val hostActivity: CacheAiDocumentPhotoPreviewActivity
) : RecyclerView.Adapter<PhotoThumbAdapter.ThumbViewHolder>() {

    private val layoutInflater: LayoutInflater = LayoutInflater.from(activity)
    // Starts on the last thumbnail, so with 5 photos it is 4. With no photos it is 0.
    var selectedPosition = if (photoList.isNotEmpty()) photoList.size - 1 else 0

    override fun getItemCount(): Int {
        return photoList.size
    }

    override fun onBindViewHolder(holder: ThumbViewHolder, position: Int) {
        val photoModel = photoList[position]
        val resources: Resources = activity.resources
        // The dimension is converted to pixels and truncated, and it is used for both the width
        // and the height so every thumbnail decodes as a centre-cropped square.
        val size = resources.getDimension(R.dimen.dp_92).toInt()
        var requestBuilder = Glide.with(activity)
            .load(photoModel.path)
            .centerCrop()
            .override(size, size)

        requestBuilder.sizeMultiplier(0.6f)


        // Passes the matching page's last edit time to the transform. It falls back to 0 when the
        // pages list is shorter than the photo list.
        requestBuilder.transform(
            ThumbnailTransform(hostActivity.pages.getOrNull(position)?.lastEditTime ?: 0L)
        ).into(holder.photoImage)


        // The primary badge shows only when the item is selected, and the secondary badge shows
        // only when it is not, so exactly one of the two is visible.
        if (photoModel.selected) {
            holder.primaryBadge.visibility = View.VISIBLE
        } else {
            holder.primaryBadge.visibility = View.GONE

        }
        // The selection marker ignores the item's flag and follows selectedPosition only.
        if (selectedPosition == position) {
            holder.selectionMarker.visibility = View.VISIBLE
        } else {
            holder.selectionMarker.visibility = View.GONE
        }

        if (photoModel.selected) {
            holder.secondaryBadge.visibility = View.GONE
        } else {
            holder.secondaryBadge.visibility = View.VISIBLE

        }

        // Removes the page at the position captured in this bind. It does nothing unless both host
        // lists still contain that index.
        holder.primaryBadge.setDefaultThrottledClickListener {
            val currentList = hostActivity.photoItems
            if (position < currentList.size) {
                if (position < hostActivity.pages.size) {
                    // viewBinding holds the running removal job, so a second tap during a removal
                    // is dropped.
                    if (hostActivity.viewBinding != null) {
                        if (hostActivity.viewBinding?.isActive == true) {
                            return@setDefaultThrottledClickListener Unit
                        }
                    }
                    hostActivity.viewBinding = hostActivity.launch(Dispatchers.Main) {
                        try {
                            // The dialog is created once and kept on the host, so later removals
                            // reuse it. It is dismissed in the posted block below.
                            var loader = hostActivity.imageLoader
                            if (loader == null) {
                                loader = PageIndicatorBaseDialog()
                                hostActivity.imageLoader = loader
                            }
                            loader.showWithPages(hostActivity.supportFragmentManager, 1)
                            EventLogger.logEvent("camera", "camera_imgview_delete")
                            // The cached page file is deleted first, while both lists still hold
                            // the page, so pages[position] below still names the removed page.
                            // Deletes the cached page file off the main thread
                            withContext(Dispatchers.IO) {
                                CacheFileHelper.getInstance(hostActivity)
                                    .deleteAiFile(hostActivity.pages[position])
                            }
                            // If this leaves photoItems empty, the host is finished, and pages and
                            // the adapters are left as they are.
                            currentList.removeAt(position)
                            if (currentList.isNotEmpty()) {
                                hostActivity.pages.removeAt(position)
                                hostActivity.photoVPAdapter.notifyItemRemoved(position)
                                hostActivity.photoThumbRCVAdapter.notifyItemRemoved(position)
                                // Keeps the selection marker on the same page, or on the new last
                                // page.
                                val thumbAdapter = hostActivity.photoThumbRCVAdapter
                                // With 5 pages, selected 3 and page 1 removed, the selection
                                // becomes 2. With selected 4 and page 4 removed, the size is now
                                // 4, so the selection becomes 3. If the selection equals the
                                // removed position and is not last, it stays put and marks the
                                // page that moved into that slot.
                                if (thumbAdapter.selectedPosition > position || thumbAdapter.selectedPosition >= currentList.size) {
                                    thumbAdapter.selectedPosition -= 1
                                    thumbAdapter.notifyItemChanged(thumbAdapter.selectedPosition)
                                }
                                // The remaining notifications and position fixes are posted to the
                                // pager so they run on a later UI pass, after the lists above have
                                // both shrunk.
                                hostActivity.photoViewPager?.post {
                                    // Rebinds every row from the removed index to the end, so
                                    // their click handlers capture the new positions. For example,
                                    // going from 5 to 4 pages after removing index 1 rebinds
                                    // indices 1 to 3.
                                    if (position >= 0 && position < hostActivity.photoVPAdapter.itemCount) {
                                        hostActivity.photoVPAdapter.notifyItemRangeChanged(
                                            position,
                                            hostActivity.photoVPAdapter.itemCount - position
                                        )
                                        hostActivity.photoThumbRCVAdapter.notifyItemRangeChanged(
                                            position,
                                            currentList.size - position
                                        )
                                    }
                                    // Clamps the host's current page to the new last index, so 4
                                    // becomes 3 when 4 pages remain.
                                    if (hostActivity.currentPosition >= currentList.size) {
                                        hostActivity.currentPosition = currentList.size - 1
                                    }
                                    hostActivity.updatePositionText()
                                    hostActivity.updateDoneButton()
                                    hostActivity.imageLoader?.dismissAllowingStateLoss()

                                }
                            } else {
                                hostActivity.finish()
                            }
                        } catch (th: Throwable) {
                            // Any failure in the removal is only logged, and the lists keep
                            // whatever state they reached.
                            ErrorLogger.logError("cappaodvc", th)
                        }
                    }
                }
            }
        }

        holder.itemView.setDefaultThrottledClickListener {
            val host = hostActivity
            // Ignores taps once the host is finishing or destroyed, or while a removal job is
            // active.
            if (!host.isFinishing && !host.isDestroyed) {
                if (host.viewBinding != null) {
                    if (host.viewBinding?.isActive == true) {
                        return@setDefaultThrottledClickListener Unit
                    }
                }
                synchronized(host) {
                    // Returns early when the index is outside the pager adapter or photoItems, or
                    // when the page is already current.
                    if (position < 0 || position >= host.photoVPAdapter.itemCount || position < 0 || position >= host.photoItems.size || position == host.currentPosition) {
                        return@setDefaultThrottledClickListener Unit
                    }
                    host.currentPosition = position
                    host.photoViewPager?.setCurrentItem(position)
                    // Keeps the old selected index as it, then rebinds both that row and the new
                    // one. For example, moving from 4 to 1 redraws rows 4 and 1.
                    host.photoThumbRCVAdapter.selectedPosition.also {
                        host.photoThumbRCVAdapter.selectedPosition = position
                        host.photoThumbRCVAdapter.notifyItemChanged(it)
                        host.photoThumbRCVAdapter.notifyItemChanged(
                            host.photoThumbRCVAdapter.selectedPosition
                        )
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThumbViewHolder {
        // The row is not attached to parent here, because the RecyclerView attaches it itself.
        return ThumbViewHolder(layoutInflater.inflate(R.layout.iv_thumb_photopreview, parent, false))
    }


    // Looks up the four child views once per row, and binding then reuses them. primaryBadge is
    // the view that the removal listener is attached to.
    class ThumbViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val photoImage: ImageView
        val primaryBadge: View
        val secondaryBadge: View
        val selectionMarker: View

        init {
            this.photoImage = itemView.findViewById(R.id.iv_Photo)
            this.primaryBadge = itemView.findViewById(R.id.iv_deletePhoto)
            this.selectionMarker = itemView.findViewById(R.id.v_selectedMark)
            this.secondaryBadge = itemView.findViewById(R.id.v_unSelectedMark)
        }
    }
}
