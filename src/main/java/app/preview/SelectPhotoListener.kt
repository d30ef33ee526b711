/*
 * Switches the preview to a tapped thumbnail: it sets the activity's current position and pager
 * page, then moves the thumbnail highlight by rebinding only the old and new items.
 */
package app.preview

import android.view.View

class SelectPhotoListener(
    private val adapter: ThumbnailAdapter,
    private val position: Int
) : (View) -> Unit {

    override fun invoke(view: View) {
        val activity  = adapter.activity
        // Tapping the thumbnail that is already current does nothing.
        if (position != activity.currentPosition) {
            activity.currentPosition = position
            activity.photoVP.currentItem = position

            // 更新缩略图选中状态
            val thumbAdapter = activity.photoThumbRCVAdapter
            val old = thumbAdapter.selectedPosition
            thumbAdapter.selectedPosition = position
            thumbAdapter.notifyItemChanged(old)
            thumbAdapter.notifyItemChanged(thumbAdapter.selectedPosition)
        }
    }
}
