/*
 * Builds the bitmap for one page of a watermark adapter and shows it in that page's view holder.
 * The page image is scaled to the adapter's screen width. When the adapter has a filter setting,
 * the image is run through a filter. When watermark data exists, it then goes through
 * ThumbnailTask on Dispatchers.Default. With more than one file, the item view is also resized to
 * fit the bitmap's aspect ratio.
 */
package app.tasks

import ai.file.model.AiFile
import android.graphics.Bitmap
import app.ai.document.resizeAiDocumentWidth
import app.ai.document.scaleAiDocumentDefault
import app.filter.BaseGroupFilter
import filtertype.FilterFactory
import app.thumbnail.ThumbnailTask
import app.tasks.WatermarkPageAdapter.PageViewHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class WatermarkPicBindJob(
    private val adapter: WatermarkPageAdapter,
    private val scope: AiFile,
    private val holder: PageViewHolder
) {
    suspend operator fun invoke() {
        var bitmap: Bitmap
        val screenWidth = adapter.screenWidth
        val mWaterMarkActivity = adapter.activity
        val baseHelper: BaseGroupFilter?
        val filterH = adapter.helper
        // Without a filter setting the default scaling is used; with one, the width-based resize
        // becomes the filter's input.
        if (filterH == null) {
            baseHelper = null
            bitmap = scope.scaleAiDocumentDefault(mWaterMarkActivity, screenWidth)
        } else {
            val helper: BaseGroupFilter? = FilterFactory.create(filterH, mWaterMarkActivity) //设置滤镜
            baseHelper = helper
            bitmap = scope.resizeAiDocumentWidth(mWaterMarkActivity, screenWidth)
            helper?.setBitmap(bitmap)
        }

        // Keeps the unfiltered bitmap when there is no filter or render returns null.
        bitmap = baseHelper?.render() ?: bitmap


        adapter.watermarkData?.let { watermarkData ->
            bitmap = withContext(Dispatchers.Default, ThumbnailTask(bitmap, watermarkData))
        }

        if (adapter.files.size > 1) {
            // Height keeps the aspect ratio at full width, capped at twice the screen height; e.g.
            // width 1080 and screen height 1920 turn a 1000x5000 bitmap's 5400 into 3840.
            val lp = holder.itemView.layoutParams
            lp.width = screenWidth
            //按比例以全屏最大宽度处理
            lp.height =
                (screenWidth * 1.0f * bitmap.height / bitmap.width).let { if (it > adapter.screenHeight * 2.0f) adapter.screenHeight * 2.0f else it }
                    .toInt()
        }
        holder.pageImage.setImageBitmap(bitmap)
    }
}
