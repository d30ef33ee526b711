/*
 * Returns a document's filtered bitmap. It reads the saved filter image unless forceLocal is set.
 * Otherwise it builds the filter from edit data and renders it over the resized document, falling
 * back to that unfiltered image.
 */
package app.ai.document

import ai.file.model.AiFile
import android.content.Context
import android.graphics.Bitmap
import app.mivora.ImageTasks
import app.bitmap.BitmapUtil
import app.bitmap.ThumbnailTransform
import app.editdata.FilterData

class FilterBitmapJob(
    private val forceLocal: Boolean,
    private val aiFileUtil: AiFile,
    private val context: Context,
    private val width: Int?,
    private val height: Int?,
    private val signFileUtil: AiFile,
) {
    @Suppress("ReturnCount")
    suspend fun run(): Bitmap? {
        // forceLocal ignores any saved filter image, so the filter is always rebuilt from the
        // source.
        if (!forceLocal && aiFileUtil.hasFilterImage(context)) {
            val filteredPath = aiFileUtil.getFilterImagePath(context)
            val transform = ThumbnailTransform(aiFileUtil.lastEditTime)
            return BitmapUtil
                .getBitmapFromFilePath(filteredPath, context, width, height, transform)
        }

        val sourceImage: Bitmap = aiFileUtil.resizeAiDocument(context, width, height)
        // With no filter to build, the resized source is returned unfiltered.
        val localFilter = FilterData.buildFilter(aiFileUtil, context)
                ?: return sourceImage

        // The filter is handed to ImageTasks with the source image and sign file before render is
        // called.
        ImageTasks.displayImageWithListener(localFilter, context, null, sourceImage, signFileUtil, null)

        // A null render result also falls back to the unfiltered source.
        return localFilter.render() ?: sourceImage
    }
}
