/*
 * Replaces the adapter's pages and builds a thumbnail for each one at photo_size width and 200/148
 * of that height. It then resets the loading marks and refreshes the whole list on the main
 * thread.
 */
package app.batch.adapter

import pdf.scanner.scannerapp.free.pdfscanner.R
import app.ai.document.resizeAiDocument
import ai.file.model.AiFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.BitSet
import java.util.concurrent.atomic.AtomicReference

internal class SetDataJob(
    private val adapter: BatchPageAdapter,
    private val items: ArrayList<AiFile>
) {
    suspend fun run() {
        adapter.pages = items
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
        // A new BitSet starts with all bits clear, so loading marks from the previous list are
        // dropped.
        adapter.loadedPages = AtomicReference(BitSet(adapter.pages.size))

        withContext(Dispatchers.Main) {
            // Runs only after every thumbnail is built, so rebound rows find their bitmaps already
            // in place.
            adapter.notifyDataSetChanged()
        }
    }
}
