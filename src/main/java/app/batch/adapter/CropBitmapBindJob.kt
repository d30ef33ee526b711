/*
 * Rebuilds the thumbnail for one page of the batch adapter and shows it in that page's holder. It
 * returns early while a SuperMivoRa page is still loading, or rebinds the page when the holder has
 * no processor. Otherwise it renders a bitmap sized to the thumbnail view, either through
 * SignBitmapJob or by resizing the page and syncing filter data between the adapter's processor,
 * the holder's processor and the page. An optional renderer post-processes the bitmap before it is
 * stored at the same position and displayed.
 */
package app.batch.adapter

import androidx.core.view.isVisible
import app.ai.document.SignBitmapJob
import app.ai.document.resizeAiDocument
import app.editdata.FilterData
import app.filter.ThumbnailTask
import imagefilter.SuperMivoRa
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class CropBitmapBindJob(
    private val adapter: BatchEditAiDocumentAdapter,
    private val position: Int,
    private val holder: BatchEditAiDocumentAdapter.PageViewHolder
) {
    suspend fun run() {
        val page = adapter.pages[position]
        // While a SuperMivoRa page is still loading, keep the current thumbnail instead of
        // rendering over it.
        if (holder.processor is SuperMivoRa && holder.loadingView.isVisible) {
            return
        }
        if (holder.processor == null) {
            adapter.bindPage(holder)
            return
        }

        val results = adapter.results
        // Taken from the view's current size, so a view that has not been laid out yet gives 0
        // here.
        val width = holder.thumbnail.width
        val height = holder.thumbnail.height
        var updated = if (results == null && adapter.aiMode == null) {
            withContext(Dispatchers.Default, SignBitmapJob(page, adapter.activity, width, height))
        } else {
            val resized = resizeAiDocument(page, adapter.activity, width, height)
            withContext(Dispatchers.Default) {
                if (adapter.aiMode != null) {
                    val filterData = adapter.processor?.let { processor ->
                        FilterData.utils.fromFilter(processor)
                    }
                    // Set even when the result is null, which happens when the adapter has no
                    // processor.
                    page.filterData = filterData
                    val processor = holder.processor
                    if (processor != null && filterData != null) {
                        FilterData.utils.applyTo(filterData, adapter.activity, processor)
                    }
                }

                // Runs after the AI filter copy, so the values from results win and
                // page.filterData is rebuilt from the holder's processor.
                adapter.results?.let { results ->
                    holder.processor?.apply {
                        applyValuesFrom(results)
                        page.filterData = FilterData.utils.fromFilter(this)
                    }
                }
            }

            // Prefer the processor's rendered output when it has one
            holder.processor?.render() ?: resized
        }

        adapter.renderer?.let { renderer ->
            updated =
                withContext(Dispatchers.Default, ThumbnailTask(updated, renderer))
        }

        // Cached at the same index that the holder shows, so the cache and the screen stay in
        // step.
        adapter.thumbnails[position] = updated
        holder.thumbnail.setImageBitmap(updated)
    }
}
