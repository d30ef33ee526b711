/*
 * Removes one photo from the preview screen when its thumbnail badge is clicked. It updates the
 * album selection, the activity's photo list, both adapters and the current page, and when the
 * last photo goes it finishes the activity with result code 1002.
 */
package app.preview

import android.view.View
import app.log.ErrorLogger
import app.util4.AnalyticsLogger
import pdf.scanner.scannerapp.free.pdfscanner.process.album.AlbumCache

class DeletePhotoListener(
    private val adapter: ThumbnailAdapter,
    private val position: Int
) : (View) -> Unit {


    override fun invoke(view: View) {
        val activity  = adapter.activity
        val photos = activity.photoModels
        // The position is fixed when the listener is created, so the click is ignored if the list
        // has since shrunk to that index or below.
        if (position < photos.size) {
            try {
                // The album selection is updated before the list removal, while photos[position]
                // still refers to the clicked photo.
                AlbumCache.getInstance().removeSelectedPhoto(photos[position])
                // 删除图片
                photos.removeAt(position)
                //analytics
                AnalyticsLogger.logEvent(
                    "import",
                    "imgview_delete_click"
                )

                if (photos.isNotEmpty()) {
                    //有照片，删除照片
                    activity.photoVPAdapter.notifyItemRemoved(position)
                    // Items from position to the end are rebound so later items pick up their
                    // shifted indices. For example, removing index 1 of 4 leaves 3 items and
                    // rebinds 2 of them, starting at index 1.
                    activity.photoVPAdapter.notifyItemRangeChanged(
                        position, activity.photoModels.size - position
                    )
                    activity.photoThumbRCVAdapter.notifyItemRemoved(position)
                    activity.photoThumbRCVAdapter.notifyItemRangeChanged(
                        position, activity.photoModels.size - position
                    )
                    // 调整当前位置
                    if (position < activity.currentPosition) {
                        activity.currentPosition -= 1
                    } else if (activity.currentPosition >= activity.photoModels.size) {
                        activity.currentPosition = activity.photoModels.size - 1
                    }
                    activity.updateUi()
                } else {
                    //没有照片，放弃选择并退出
                    activity.setResult(1002)
                    activity.finish()
                }
            } catch (th: Throwable) {
                // Any failure is logged and swallowed, so the activity stays open with whatever
                // state was already changed.
                ErrorLogger.logError("sppaodvc", th)
            }
        }
    }
}
