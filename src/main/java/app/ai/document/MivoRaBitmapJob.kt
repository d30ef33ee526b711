/*
 * Loads a document's saved auto-filter image at the requested size. It returns null when none
 * exists, so callers must handle that case.
 */
package app.ai.document

import ai.file.model.AiFile
import android.content.Context
import android.graphics.Bitmap
import app.bitmap.BitmapUtil
import app.bitmap.ThumbnailTransform
import app.time.MonotonicClock

class MivoRaBitmapJob(private val aiFileUtil: AiFile,
                        private val context: Context,
                        private val width: Int?,
                        private val height: Int?) {
    @Suppress("ReturnCount")
    suspend fun run(): Bitmap? {
        if (!aiFileUtil.hasAutoFilterImage(context)) {
            return null
        }

        val aiFilteredPath = aiFileUtil.getAutoFilterImagePath(context)
        // Unlike the other jobs, this transform gets the current clock time rather than the
        // document's last edit time.
        val transform = ThumbnailTransform(MonotonicClock.nowMillis())
        return BitmapUtil
            .getBitmapFromFilePath(aiFilteredPath, context, width, height, transform)
    }
}
