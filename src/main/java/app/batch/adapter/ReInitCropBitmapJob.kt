/*
 * Signals a rebind of every page row with payload 2 on the main thread, then rebuilds each page's
 * thumbnail at photo_size width.
 */
package app.batch.adapter

import pdf.scanner.scannerapp.free.pdfscanner.R
import app.ai.document.resizeAiDocument
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ReInitCropBitmapJob(
    private val adapter: BatchPageAdapter
) {
    suspend fun run() {
        withContext(Dispatchers.Main) {
            adapter.notifyItemRangeChanged(0, adapter.pages.size, 2)
        }
        // For example, a photo_size of 148 px gives 148 x 200, and 296 px gives 296 x 400.
        adapter.pages.forEachIndexed { index, page ->
            val value = adapter.activity.resources.getDimensionPixelSize(R.dimen.photo_size)
            // Thumbnail height follows a 148:200 page ratio
            adapter.thumbnails[index] =
                resizeAiDocument(
                    page,
                    adapter.activity,
                    value,
                    (value / 148.0f * 200).toInt()
                )
        }
    }
}
